/*
 * Supplies the lexer, parser, file node type and token sets that turn JavaScript-with-JSX text
 * into a syntax tree, and decides whether two adjacent tokens need whitespace between them. The
 * dialect subclasses keep the whitespace, comment and string-literal sets and the spacing rule,
 * and swap in their own lexer, file node type and parser.
 */
package fleet.com.intellij.lang.javascript;

import fleet.com.intellij.lang.ASTNode;
import fleet.com.intellij.lang.LanguageUtil;
import fleet.com.intellij.lang.ParserDefinition;
import fleet.com.intellij.lang.PsiParser;
import fleet.com.intellij.lexer.Lexer;
import fleet.com.intellij.openapi.project.Project;
import fleet.com.intellij.psi.FileViewProvider;
import fleet.com.intellij.psi.PsiElement;
import fleet.com.intellij.psi.PsiFile;
import fleet.com.intellij.psi.PsiWhiteSpace;
import fleet.com.intellij.psi.tree.IFileElementType;
import fleet.com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;

public class JavascriptParserDefinition implements ParserDefinition {

  @Override
  @NotNull
  public Lexer createLexer(Project project) {
    // The lexer is built with the JSX-enabled option holder, the same one
    // JSXHarmonyLanguageDialect uses.
    return new JSFlexAdapter(DialectOptionHolder.JS_WITH_JSX);
  }

  @Override
  public IFileElementType getFileNodeType() {
    return JSFileElementTypes.FILE;
  }

  @Override
  @NotNull
  public TokenSet getWhitespaceTokens() {
    return JSTokenTypes.PARSER_WHITE_SPACE_TOKENS;
  }

  @Override
  @NotNull
  public TokenSet getCommentTokens() {
    return JSTokenTypes.COMMENTS;
  }

  @Override
  @NotNull
  public TokenSet getStringLiteralElements() {
    return JSTokenTypes.STRING_LITERALS;
  }

  @Override
  @NotNull
  public PsiParser createParser(Project project) {
    return new JSParser();
  }

  @Override
  public PsiFile createFile(final FileViewProvider viewProvider) {
    throw new IllegalStateException();
  }

  @Override
  public ParserDefinition.SpaceRequirements spaceExistenceTypeBetweenTokens(ASTNode left, ASTNode right) {
    // A whitespace node on the left already separates the tokens, so no space is required.
    if (left instanceof PsiWhiteSpace) return ParserDefinition.SpaceRequirements.MAY;
    // Any spacing is allowed right after a backquote.
    if (left.getElementType() == JSTokenTypes.BACKQUOTE) return ParserDefinition.SpaceRequirements.MAY;

    // createLexer is virtual, so a subclass's own dialect lexer decides the spacing here; the null
    // project is passed because none of the shown createLexer bodies read it.
    Lexer lexer = createLexer(null);
    return LanguageUtil.canStickTokensTogetherByLexer(left, right, lexer);
  }

  @Override
  @NotNull
  public PsiElement createElement(final ASTNode node) {
    throw new IllegalStateException();
  }
}
