// Stand-in for fleet.com.intellij.lexer.MergingLexerAdapter: joins each run of same-type tokens of a set into one.
package fleet.com.intellij.lexer;

import fleet.com.intellij.psi.tree.IElementType;
import fleet.com.intellij.psi.tree.TokenSet;

public class MergingLexerAdapter extends MergingLexerAdapterBase {
  private final MergeFunction myMergeFunction;

  public MergingLexerAdapter(Lexer original, TokenSet tokensToMerge) {
    super(original);
    myMergeFunction = (type, lexer) -> {
      if (tokensToMerge.contains(type)) {
        while (lexer.getTokenType() == type) lexer.advance();
      }
      return type;
    };
  }

  @Override
  public MergeFunction getMergeFunction() {
    return myMergeFunction;
  }
}
