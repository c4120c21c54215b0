package fleet.com.intellij.lang.javascript.dialects

import fleet.com.intellij.lang.javascript.DialectOptionHolder
import fleet.com.intellij.lang.javascript.JSLanguageDialect
import fleet.com.intellij.lang.javascript.JavaScriptSupportLoader

/**
 * TypeScript with JSX tags, on TypeScript, lexed with the TSX option holder.
 */
open class TypeScriptJSXLanguageDialect : JSLanguageDialect("TypeScript JSX", DIALECT_OPTION_HOLDER, JavaScriptSupportLoader.TYPESCRIPT) {
  /**
   * The superclass call reads this field. Companion fields are set when the class loads, before
   * any instance is built.
   */
  companion object {
    @JvmField
    val DIALECT_OPTION_HOLDER: DialectOptionHolder = DialectOptionHolder.TSX
  }
}
