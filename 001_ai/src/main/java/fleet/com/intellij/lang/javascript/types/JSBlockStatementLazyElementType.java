/*
 * Gives a JavaScript block statement its own lazily reparseable tree node, so an edit inside the
 * braces can be reparsed without reparsing the whole file. isParsable accepts a reparse only when
 * the edited tokens keep their braces balanced. parse then builds the block body under one root
 * marker of this type. It uses a parser from a factory stored on the builder under
 * PARSER_FACTORY_KEY, or a JSX parser for JSX_HARMONY when no factory is stored. Before parsing,
 * it passes that parser the async and generator flags fixed when this type was built.
 */
package fleet.com.intellij.lang.javascript.types;

import fleet.com.intellij.lang.PsiBuilder;
import fleet.com.intellij.lang.javascript.JSLanguageDialect;
import fleet.com.intellij.lang.javascript.JSTokenTypes;
import fleet.com.intellij.lang.javascript.JavaScriptSupportLoader;
import fleet.com.intellij.lang.javascript.ecmascript6.parsing.jsx.JSXParser;
import fleet.com.intellij.lang.javascript.parsing.JSParsingContextUtil;
import fleet.com.intellij.lang.javascript.parsing.JavaScriptParser;
import fleet.com.intellij.psi.ITokenSequence;
import fleet.com.intellij.psi.tree.IElementType;
import fleet.com.intellij.psi.tree.IReparseableElementType;

import java.util.function.Function;

import javax.annotation.Nullable;

import org.jetbrains.annotations.NotNull;

public class JSBlockStatementLazyElementType extends IReparseableElementType implements JSBlockStatementElementType {
  /**
   * Fixed per instance, so a block in an async or generator context needs a type built with the
   * matching flags.
   */
  private final boolean isAsyncContext;
  private final boolean isGeneratorContext;

  public JSBlockStatementLazyElementType(@NotNull JSLanguageDialect language,
                                         boolean isAsyncContext,
                                         boolean isGeneratorContext) {
    super("BLOCK_STATEMENT",
          language);
    this.isAsyncContext = isAsyncContext;
    this.isGeneratorContext = isGeneratorContext;
  }

  @Override
  public boolean isParsable(@Nullable IElementType parentType,
                            @NotNull CharSequence charSequence,
                            @NotNull ITokenSequence tokenSequence,
                            int startLexeme,
                            int lexemeCount) {
    // Counts LBRACE against RBRACE over the lexemes from startLexeme for lexemeCount. An
    // unbalanced edit makes this return false, and this node is then not reparsed by itself.
    return hasProperBraceBalance(
      tokenSequence,
      startLexeme,
      lexemeCount,
      JSTokenTypes.LBRACE,
      JSTokenTypes.RBRACE);
  }

  @Override
  public void parse(@NotNull PsiBuilder builder) {
    // Opened before anything is parsed, so every node the block parser creates ends up inside this
    // root.
    PsiBuilder.Marker root = builder.mark();
    Function<PsiBuilder, JavaScriptParser> blockParserFactory = builder.getUserData(JSParsingContextUtil.PARSER_FACTORY_KEY);
    JavaScriptParser blockParser =
      blockParserFactory != null
      ? blockParserFactory.apply(builder)
      : new JSXParser(JavaScriptSupportLoader.JSX_HARMONY, builder);
    // Must run before any statement is parsed, so the parser already has the async and generator
    // context when it reads the body.
    blockParser.fillBuilderData(isAsyncContext, isGeneratorContext);

    blockParser.getStatementParser().parseBlockBodyDeeply(false);
    // Closing the root with this type makes the reparsed subtree carry the same element type as
    // the lazy node it replaces.
    root.done(this);
  }
}
