/*
 * Maps a language level to the dialect that parses it; the single constant, ES6, is tied to
 * JavaScriptSupportLoader.ECMA_SCRIPT_6.
 */
package fleet.com.intellij.lang.javascript.dialects;

import fleet.com.intellij.lang.javascript.JSLanguageDialect;
import fleet.com.intellij.lang.javascript.JavaScriptSupportLoader;

import org.jetbrains.annotations.NotNull;

public enum JSLanguageLevel {
  ES6(JavaScriptSupportLoader.ECMA_SCRIPT_6);

  @NotNull
  private final JSLanguageDialect myDialect;

  JSLanguageLevel(@NotNull JSLanguageDialect dialect) {
    myDialect = dialect;
  }

  @NotNull
  public JSLanguageDialect getDialect() {
    return myDialect;
  }
}
