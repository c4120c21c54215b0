package fleet.com.intellij.lang.javascript

import fleet.com.intellij.psi.tree.IElementType

private const val JS_PREFIX = "JS:"

/**
 * Element type of the JavaScript family; its language is [JavascriptLanguage] and it prints with the "JS:" prefix.
 */
open class JSElementType(debugName: String) : IElementType(debugName, JavascriptLanguage) {
  override fun toString(): String = JS_PREFIX + debugName
}
