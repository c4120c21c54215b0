/*
 * Defines the node for JavaScript embedded in another file, with its own lexer built from the
 * host's dialect options. isParsable always returns true, so any edit may be reparsed inside this
 * node. parse runs a JSParser over the builder with the JavaScript comment token set enforced, and
 * it puts back the builder's earlier comment tokens even when parsing throws.
 */
package fleet.com.intellij.lang.javascript.types;

import fleet.com.intellij.lang.PsiBuilder;
import fleet.com.intellij.lang.javascript.DialectOptionHolder;
import fleet.com.intellij.lang.javascript.JSFlexAdapter;
import fleet.com.intellij.lang.javascript.JSParser;
import fleet.com.intellij.lang.javascript.JSTokenTypes;
import fleet.com.intellij.lexer.Lexer;
import fleet.com.intellij.psi.ITokenSequence;
import fleet.com.intellij.psi.tree.IElementType;
import fleet.com.intellij.psi.tree.IReparseableElementType;
import fleet.com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSEmbeddedContentElementType extends IReparseableElementType {
  private final DialectOptionHolder dialectOptionHolder;

  public JSEmbeddedContentElementType(@NotNull DialectOptionHolder dialectOptionHolder,
                                      @NotNull String externalIdPrefix) {
    // The debug name is the prefix followed by EMBEDDED_CONTENT, so each prefix gives a separately
    // named type.
    super(externalIdPrefix + "EMBEDDED_CONTENT");
    this.dialectOptionHolder = dialectOptionHolder;
  }

  @Override
  public boolean isParsable(@Nullable IElementType parentType,
                            @NotNull CharSequence charSequence,
                            @NotNull ITokenSequence tokenSequence,
                            int startLexeme,
                            int lexemeCount) {
    // Does no brace or token check, unlike the block statement type.
    return true;
  }

  @Override
  public void parse(@NotNull PsiBuilder builder) {
    // Saved so that the finally block can hand the host's comment tokens back after parsing.
    TokenSet oldTokens = builder.getCommentTokens();

    try {
      builder.enforceCommentTokens(JSTokenTypes.COMMENTS);
      new JSParser().parseLight(this, builder);
    }
    finally {
      builder.enforceCommentTokens(oldTokens);
    }
  }

  @Override
  public @Nullable Lexer createInnerLexer() {
    // A new lexer is built on each call, configured from the dialect options held by this type.
    return new JSFlexAdapter(dialectOptionHolder);
  }
}
