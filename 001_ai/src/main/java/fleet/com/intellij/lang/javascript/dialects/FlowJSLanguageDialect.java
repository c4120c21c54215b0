/*
 * Defines the Flow JS dialect, based on ECMAScript 6, with lexing and parsing options taken from
 * the FLOW option holder.
 */
package fleet.com.intellij.lang.javascript.dialects;

import fleet.com.intellij.lang.javascript.DialectOptionHolder;
import fleet.com.intellij.lang.javascript.JSLanguageDialect;
import fleet.com.intellij.lang.javascript.JavaScriptSupportLoader;

public class FlowJSLanguageDialect extends JSLanguageDialect {
  /**
   * FlowJSParserDefinition builds its lexer from this same holder, which keeps the lexer and the
   * dialect in step.
   */
  public static final DialectOptionHolder DIALECT_OPTION_HOLDER = DialectOptionHolder.FLOW;

  public FlowJSLanguageDialect() {
    super("Flow JS", DIALECT_OPTION_HOLDER, JavaScriptSupportLoader.ECMA_SCRIPT_6);
  }
}
