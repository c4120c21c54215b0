// Stand-in for fleet.com.intellij.lexer.MergingLexerAdapterBase: a lexer that joins runs of tokens by a MergeFunction.
package fleet.com.intellij.lexer;

import fleet.com.intellij.psi.tree.IElementType;

public abstract class MergingLexerAdapterBase extends Lexer {
  private final Lexer myOriginal;
  private IElementType myTokenType;
  private int myState;
  private int myTokenStart;

  protected MergingLexerAdapterBase(Lexer original) {
    myOriginal = original;
  }

  public abstract MergeFunction getMergeFunction();

  public Lexer getOriginal() {
    return myOriginal;
  }

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myOriginal.start(buffer, startOffset, endOffset, initialState);
    myTokenType = null;
  }

  @Override
  public int getState() {
    locateToken();
    return myState;
  }

  @Override
  public IElementType getTokenType() {
    locateToken();
    return myTokenType;
  }

  @Override
  public int getTokenStart() {
    locateToken();
    return myTokenStart;
  }

  @Override
  public int getTokenEnd() {
    locateToken();
    return myOriginal.getTokenStart();
  }

  @Override
  public void advance() {
    locateToken();
    myTokenType = null;
  }

  @Override
  public CharSequence getBufferSequence() {
    return myOriginal.getBufferSequence();
  }

  @Override
  public int getBufferEnd() {
    return myOriginal.getBufferEnd();
  }

  private void locateToken() {
    if (myTokenType != null) return;
    IElementType type = myOriginal.getTokenType();
    myState = myOriginal.getState();
    myTokenStart = myOriginal.getTokenStart();
    if (type == null) return;
    myOriginal.advance();
    myTokenType = getMergeFunction().merge(type, myOriginal);
  }
}
