package fleet.com.intellij.lang.javascript

import fleet.com.intellij.lang.javascript.types.JSFileElementType

/**
 * Root element types of JavaScript (with JSX) and Flow files.
 */
object JSFileElementTypes {
  @JvmField
  val FILE: JSFileElementType = JSFileElementType.create(JavaScriptSupportLoader.JSX_HARMONY)

  @JvmField
  val FLOW_FILE: JSFileElementType = JSFileElementType.create(JavaScriptSupportLoader.FLOW_JS)
}
