/*
 * Adapts the JavaScript parser definition for plain TypeScript. The lexer takes the TypeScript
 * dialect's option holder, the file node type is made for TYPESCRIPT, and TSParser parses with
 * that same dialect. Token sets and the spacing rule are inherited.
 */
package fleet.com.intellij.lang.javascript.dialects;

import fleet.com.intellij.lang.PsiParser;
import fleet.com.intellij.lang.javascript.JSFlexAdapter;
import fleet.com.intellij.lang.javascript.JavaScriptSupportLoader;
import fleet.com.intellij.lang.javascript.JavascriptParserDefinition;
import fleet.com.intellij.lang.javascript.TSParser;
import fleet.com.intellij.lang.javascript.types.JSFileElementType;
import fleet.com.intellij.lexer.Lexer;
import fleet.com.intellij.openapi.project.Project;
import fleet.com.intellij.psi.tree.IFileElementType;

import org.jetbrains.annotations.NotNull;

public class TypeScriptParserDefinition extends JavascriptParserDefinition {

  /**
   * Created once when the class is initialised and returned on every call, so every TypeScript
   * file shares one file element type.
   */
  private static final JSFileElementType TS_FILE = JSFileElementType.create(JavaScriptSupportLoader.TYPESCRIPT);

  @NotNull
  @Override
  public Lexer createLexer(Project project) {
    return new JSFlexAdapter(TypeScriptLanguageDialect.DIALECT_OPTION_HOLDER);
  }

  @Override
  public IFileElementType getFileNodeType() {
    return TS_FILE;
  }

  @NotNull
  @Override
  public PsiParser createParser(Project project) {
    return new TSParser(JavaScriptSupportLoader.TYPESCRIPT);
  }
}
