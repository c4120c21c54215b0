/*
 * Exposes the call-signature and function-signature element types; jsElementTypes in
 * JSElementTypes supplies both.
 */
package fleet.com.intellij.lang.javascript

import fleet.com.intellij.psi.tree.IElementType

interface JSElementTypeList {
  val callSignature: IElementType
  val functionSignature: IElementType
}
