/*
 * The TypeScript dialect, built on ECMA_SCRIPT_6 with the TS option holder and the
 * application/typescript type, which it also exposes statically as DIALECT_OPTION_HOLDER.
 */
package fleet.com.intellij.lang.javascript.dialects

import fleet.com.intellij.lang.javascript.DialectOptionHolder
import fleet.com.intellij.lang.javascript.JSLanguageDialect
import fleet.com.intellij.lang.javascript.JavaScriptSupportLoader

/**
 * TypeScript on ECMAScript 6, lexed with the TS option holder.
 */
open class TypeScriptLanguageDialect : JSLanguageDialect("TypeScript", DIALECT_OPTION_HOLDER, JavaScriptSupportLoader.ECMA_SCRIPT_6, "application/typescript") {
  companion object {
    @JvmField
    val DIALECT_OPTION_HOLDER: DialectOptionHolder = DialectOptionHolder.TS
  }
}
