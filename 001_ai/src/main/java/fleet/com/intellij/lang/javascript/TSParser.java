/*
 * Parses TypeScript-family source by handing the PsiBuilder to a TypeScriptParser bound to the
 * dialect given at construction; the work is done in parseLight.
 */
package fleet.com.intellij.lang.javascript;

import fleet.com.intellij.lang.ASTNode;
import fleet.com.intellij.lang.LightPsiParser;
import fleet.com.intellij.lang.PsiBuilder;
import fleet.com.intellij.lang.PsiParser;
import fleet.com.intellij.lang.javascript.ecmascript6.parsing.TypeScriptParser;
import fleet.com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public class TSParser implements PsiParser, LightPsiParser {

  @NotNull
  private final JSLanguageDialect myDialect;

  public TSParser(@NotNull JSLanguageDialect dialect) {
    myDialect = dialect;
  }

  @Override
  @NotNull
  public ASTNode parse(@NotNull final IElementType root, @NotNull final PsiBuilder builder) {
    throw new IllegalStateException();
  }

  @Override
  public void parseLight(final IElementType root, final PsiBuilder builder) {
    // A new TypeScriptParser is made for every call and bound to this builder, so the parser
    // object is not shared between parses.
    TypeScriptParser parser = new TypeScriptParser(myDialect, builder);
    parser.parseJS(root);
  }
}
