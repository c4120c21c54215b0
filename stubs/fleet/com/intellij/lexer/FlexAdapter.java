// Stand-in for fleet.com.intellij.lexer.FlexAdapter: a Lexer over a FlexLexer.
package fleet.com.intellij.lexer;

import fleet.com.intellij.psi.tree.IElementType;

import java.io.IOException;

public class FlexAdapter extends Lexer {
  private final FlexLexer myFlex;
  private IElementType myTokenType;
  private CharSequence myText;
  private int myTokenStart;
  private int myTokenEnd;
  private int myBufferEnd;
  private int myState;
  private boolean myFailed;

  public FlexAdapter(FlexLexer flex) {
    myFlex = flex;
  }

  public FlexLexer getFlex() {
    return myFlex;
  }

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myText = buffer;
    myTokenStart = myTokenEnd = startOffset;
    myBufferEnd = endOffset;
    myFlex.reset(myText, startOffset, endOffset, initialState);
    myTokenType = null;
    myFailed = false;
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
    return myTokenEnd;
  }

  @Override
  public void advance() {
    locateToken();
    myTokenType = null;
  }

  @Override
  public CharSequence getBufferSequence() {
    return myText;
  }

  @Override
  public int getBufferEnd() {
    return myBufferEnd;
  }

  protected void locateToken() {
    if (myTokenType != null || myFailed) return;
    try {
      myState = myFlex.yystate();
      myTokenStart = myFlex.getTokenEnd();
      myTokenType = myFlex.advance();
      myTokenEnd = myFlex.getTokenEnd();
      if (myTokenType != null) myTokenStart = myFlex.getTokenStart();
    }
    catch (IOException e) {
      // IntelliJ's adapter logs a lexer failure and makes the rest of the text one BAD_CHARACTER
      // token; this stub throws.
      throw new RuntimeException(e);
    }
    if (myTokenType == null) {
      myFailed = true;
      myTokenStart = myTokenEnd = myBufferEnd;
    }
  }
}
