/*
 * Turns a name into an element type; JSElementTypes creates one privately for its fields.
 */
package fleet.com.intellij.lang.javascript

import fleet.com.intellij.psi.tree.IElementType

interface FFactory {
  fun getElementType(name: String): IElementType
}
