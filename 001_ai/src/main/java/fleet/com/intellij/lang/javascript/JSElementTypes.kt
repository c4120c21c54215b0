package fleet.com.intellij.lang.javascript

import fleet.com.intellij.psi.tree.IElementType

/**
 * Lazy, so the JSElementTypes constants are read only on first access.
 */
val jsElementTypes: JSElementTypeList by lazy {
  object : JSElementTypeList {
    override val callSignature: IElementType = JSElementTypes.CALL_SIGNATURE
    override val functionSignature: IElementType = JSElementTypes.FUNCTION_SIGNATURE
  }
}
