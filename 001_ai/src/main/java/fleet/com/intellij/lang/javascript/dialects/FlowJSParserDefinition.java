/*
 * Adapts the JavaScript parser definition for Flow: the lexer uses the Flow dialect's option
 * holder, files get the Flow file node type, and FlowParser builds the tree. The token sets and
 * the spacing rule come unchanged from JavascriptParserDefinition.
 */
package fleet.com.intellij.lang.javascript.dialects;

import fleet.com.intellij.lang.PsiParser;
import fleet.com.intellij.lang.javascript.FlowParser;
import fleet.com.intellij.lang.javascript.JSFileElementTypes;
import fleet.com.intellij.lang.javascript.JSFlexAdapter;
import fleet.com.intellij.lang.javascript.JavascriptParserDefinition;
import fleet.com.intellij.lexer.Lexer;
import fleet.com.intellij.openapi.project.Project;
import fleet.com.intellij.psi.tree.IFileElementType;

import org.jetbrains.annotations.NotNull;

public class FlowJSParserDefinition extends JavascriptParserDefinition {
  @NotNull
  @Override
  public Lexer createLexer(Project project) {
    return new JSFlexAdapter(FlowJSLanguageDialect.DIALECT_OPTION_HOLDER);
  }

  @Override
  @NotNull
  public IFileElementType getFileNodeType() {
    return JSFileElementTypes.FLOW_FILE;
  }

  @NotNull
  @Override
  public PsiParser createParser(Project project) {
    return new FlowParser();
  }
}
