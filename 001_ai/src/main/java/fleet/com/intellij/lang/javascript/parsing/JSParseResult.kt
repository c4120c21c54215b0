/*
 * Holds an immutable parse outcome: whether it was accepted, whether it had errors, and an
 * optional element type. The private constructor limits instances to these constants and the
 * factory.
 */
package fleet.com.intellij.lang.javascript.parsing

import fleet.com.intellij.psi.tree.IElementType

class JSParseResult private constructor(@JvmField val isAcceptable: Boolean, @JvmField val hasErrors: Boolean, @JvmField val elementType: IElementType?) {

  companion object {
    @JvmField
    val UNACCEPTABLE: JSParseResult = JSParseResult(false, true, null)

    @JvmField
    val ACCEPTABLE_NO_ERRORS: JSParseResult = JSParseResult(true, false, null)

    @JvmField
    val ACCEPTABLE_HAS_ERRORS: JSParseResult = JSParseResult(true, true, null)

    @JvmStatic
    fun acceptable(hasErrors: Boolean, elementType: IElementType?): JSParseResult {
      // A null element type reuses a shared constant.
      return when {
        elementType != null -> JSParseResult(true, hasErrors, elementType)
        hasErrors -> ACCEPTABLE_HAS_ERRORS
        else -> ACCEPTABLE_NO_ERRORS
      }
    }
  }
}
