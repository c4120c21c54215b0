/*
 * Creates each dialect of the JavaScript family once, as static fields; the TypeScript dialects
 * take ECMA_SCRIPT_6 and TYPESCRIPT from here as their bases while this object is still being set
 * up.
 */
package fleet.com.intellij.lang.javascript

import fleet.com.intellij.lang.javascript.dialects.FlowJSLanguageDialect
import fleet.com.intellij.lang.javascript.dialects.JSXHarmonyLanguageDialect
import fleet.com.intellij.lang.javascript.dialects.TypeScriptJSXLanguageDialect
import fleet.com.intellij.lang.javascript.dialects.TypeScriptLanguageDialect

/**
 * The dialects of the JavaScript family, each made once.
 */
object JavaScriptSupportLoader {
  @JvmField
  val ECMA_SCRIPT_6: JSLanguageDialect = object : JSLanguageDialect("ECMAScript 6", DialectOptionHolder.JS_WITHOUT_JSX) {}

  @JvmField
  val JSX_HARMONY: JSLanguageDialect = JSXHarmonyLanguageDialect()

  /**
   * Declared after ECMA_SCRIPT_6, which its constructor reads as its base; declared earlier, it
   * would read an unset field.
   */
  @JvmField
  val TYPESCRIPT: JSLanguageDialect = TypeScriptLanguageDialect()

  @JvmField
  val TYPESCRIPT_JSX: JSLanguageDialect = TypeScriptJSXLanguageDialect()

  @JvmField
  val FLOW_JS: JSLanguageDialect = FlowJSLanguageDialect()
}
