/*
 * Defines the JSX Harmony dialect: ECMAScript 6 with the JSX-enabled option holder, with the
 * text/jsx and text/babel MIME types passed to the base dialect.
 */
package fleet.com.intellij.lang.javascript.dialects;

import fleet.com.intellij.lang.javascript.DialectOptionHolder;
import fleet.com.intellij.lang.javascript.JSLanguageDialect;
import fleet.com.intellij.lang.javascript.JavaScriptSupportLoader;

public class JSXHarmonyLanguageDialect extends JSLanguageDialect {
  /**
   * JavascriptParserDefinition's default lexer uses this same holder.
   */
  public static final DialectOptionHolder DIALECT_OPTION_HOLDER = DialectOptionHolder.JS_WITH_JSX;

  public JSXHarmonyLanguageDialect() {
    super("JSX Harmony", DIALECT_OPTION_HOLDER, JavaScriptSupportLoader.ECMA_SCRIPT_6, "text/jsx", "text/babel");
  }
}
