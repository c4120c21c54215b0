/*
 * Defines the node for TypeScript embedded in another file. The dialect options decide between the
 * TypeScript and TSX dialects. isParsable always returns true, so any edit may be reparsed inside
 * this node. parse runs a TSParser for the chosen dialect with the JavaScript comment tokens
 * enforced, and it puts back the builder's earlier comment tokens in a finally block. The inner
 * lexer is a JSFlexAdapter built from the same options the parser consults.
 */
package fleet.com.intellij.lang.javascript.types;

import fleet.com.intellij.lang.PsiBuilder;
import fleet.com.intellij.lang.javascript.DialectOptionHolder;
import fleet.com.intellij.lang.javascript.JSFlexAdapter;
import fleet.com.intellij.lang.javascript.JSLanguageDialect;
import fleet.com.intellij.lang.javascript.JSTokenTypes;
import fleet.com.intellij.lang.javascript.JavaScriptSupportLoader;
import fleet.com.intellij.lang.javascript.TSParser;
import fleet.com.intellij.lexer.Lexer;
import fleet.com.intellij.psi.ITokenSequence;
import fleet.com.intellij.psi.tree.IElementType;
import fleet.com.intellij.psi.tree.IReparseableElementType;
import fleet.com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptEmbeddedContentElementType extends IReparseableElementType {
  private final DialectOptionHolder dialectOptionHolder;

  public TypeScriptEmbeddedContentElementType(@NotNull DialectOptionHolder dialectOptionHolder,
                                              @NotNull String externalIdPrefix) {
    // The debug name is the prefix followed by EMBEDDED_CONTENT, which is the same suffix the
    // JavaScript embedded type uses, so the prefix alone tells the two apart.
    super(externalIdPrefix + "EMBEDDED_CONTENT");
    this.dialectOptionHolder = dialectOptionHolder;
  }

  @Override
  public void parse(@NotNull PsiBuilder builder) {
    // The choice is made again on every parse from isTSX. With isTSX true the parser uses
    // TYPESCRIPT_JSX, and otherwise it uses plain TYPESCRIPT.
    JSLanguageDialect dialect =
      dialectOptionHolder.isTSX
      ? JavaScriptSupportLoader.TYPESCRIPT_JSX
      : JavaScriptSupportLoader.TYPESCRIPT;

    // Saved before the override so the finally block can put it back even if the parser throws.
    TokenSet oldTokens = builder.getCommentTokens();
    try {
      builder.enforceCommentTokens(JSTokenTypes.COMMENTS);
      new TSParser(dialect).parseLight(this, builder);
    }
    finally {
      builder.enforceCommentTokens(oldTokens);
    }
  }

  @Override
  public boolean isParsable(@Nullable IElementType parentType,
                            @NotNull CharSequence charSequence,
                            @NotNull ITokenSequence tokenSequence,
                            int startLexeme,
                            int lexemeCount) {
    // Reparsing inside this node is never refused by a token check.
    return true;
  }

  @Override
  public @Nullable Lexer createInnerLexer() {
    // The lexer and the parser both take their dialect from the same holder, so the tokens they
    // see agree.
    return new JSFlexAdapter(dialectOptionHolder);
  }
}
