// Stand-in for fleet.com.intellij.lexer.StringLiteralLexer: splits a string literal into plain runs and escape sequences.
package fleet.com.intellij.lexer;

import fleet.com.intellij.psi.StringEscapesTokenTypes;
import fleet.com.intellij.psi.tree.IElementType;

/**
 * Gives the literal's own token for runs without escapes, and VALID_STRING_ESCAPE_TOKEN or an invalid-escape
 * token for each backslash sequence.
 */
public class StringLiteralLexer extends Lexer {
  protected final char myQuoteChar;
  protected final IElementType myOriginalLiteralToken;
  private final boolean myCanEscapeEolOrFramingSpaces;
  private final String myAdditionalValidEscapes;
  private final boolean myAllowOctal;
  private final boolean myAllowHex;
  protected CharSequence myBuffer;
  protected int myStart;
  protected int myEnd;
  protected int myBufferEnd;

  public StringLiteralLexer(char quoteChar, IElementType originalLiteralToken, boolean canEscapeEolOrFramingSpaces,
                            String additionalValidEscapes, boolean allowOctal, boolean allowHex) {
    // The quote character is stored but never read: IntelliJ ends a plain run at the closing
    // quote, while here a run goes on to the next backslash.
    myQuoteChar = quoteChar;
    myOriginalLiteralToken = originalLiteralToken;
    myCanEscapeEolOrFramingSpaces = canEscapeEolOrFramingSpaces;
    myAdditionalValidEscapes = additionalValidEscapes == null ? "" : additionalValidEscapes;
    myAllowOctal = allowOctal;
    myAllowHex = allowHex;
  }

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myStart = startOffset;
    myBufferEnd = endOffset;
    myEnd = locateToken(myStart);
  }

  @Override
  public int getState() {
    // Always 0 in this stub; IntelliJ's lexer reports whether the quotes were passed.
    return 0;
  }

  @Override
  public IElementType getTokenType() {
    if (myStart >= myBufferEnd) return null;
    if (myBuffer.charAt(myStart) != '\\') return myOriginalLiteralToken;
    if (myStart + 1 >= myEnd) return StringEscapesTokenTypes.INVALID_CHARACTER_ESCAPE_TOKEN;
    char c = myBuffer.charAt(myStart + 1);
    if (c == 'u') return getUnicodeEscapeSequenceType();
    if (c == 'x' && myAllowHex) {
      boolean valid = myEnd == myStart + 4;
      for (int i = myStart + 2; i < myEnd; i++) valid &= isHex(myBuffer.charAt(i));
      return valid ? StringEscapesTokenTypes.VALID_STRING_ESCAPE_TOKEN : StringEscapesTokenTypes.INVALID_CHARACTER_ESCAPE_TOKEN;
    }
    if (myAllowOctal && c >= '0' && c <= '7') return StringEscapesTokenTypes.VALID_STRING_ESCAPE_TOKEN;
    // This stub takes \v as valid in every literal; IntelliJ's lexer does not list it among its
    // escapes.
    if ("nrtbfv0'\"\\".indexOf(c) >= 0 || myAdditionalValidEscapes.indexOf(c) >= 0) return StringEscapesTokenTypes.VALID_STRING_ESCAPE_TOKEN;
    // Any escaped space counts here; IntelliJ accepts it only among the spaces framing the
    // literal.
    if (myCanEscapeEolOrFramingSpaces && (c == '\n' || c == ' ')) return StringEscapesTokenTypes.VALID_STRING_ESCAPE_TOKEN;
    return handleSingleSlashEscapeSequence();
  }

  /** The type of a backslash followed by a character that escapes nothing. */
  protected IElementType handleSingleSlashEscapeSequence() {
    return StringEscapesTokenTypes.INVALID_CHARACTER_ESCAPE_TOKEN;
  }

  /** The type of the "\\u" sequence in [myStart, myEnd): valid with four hex digits. */
  protected IElementType getUnicodeEscapeSequenceType() {
    if (myEnd != myStart + 6) return StringEscapesTokenTypes.INVALID_UNICODE_ESCAPE_TOKEN;
    for (int i = myStart + 2; i < myEnd; i++) {
      if (!isHex(myBuffer.charAt(i))) return StringEscapesTokenTypes.INVALID_UNICODE_ESCAPE_TOKEN;
    }
    return StringEscapesTokenTypes.VALID_STRING_ESCAPE_TOKEN;
  }

  /** The end of a "\\x" sequence starting at {@code start}; {@code i} is the index of the 'x'. */
  protected int locateHexEscapeSequence(int start, int i) {
    i++;
    while (i < start + 4 && i < myBufferEnd && isHex(myBuffer.charAt(i))) i++;
    return i;
  }

  /** The end of a "\\u" sequence starting at {@code start}; {@code i} is the index of the 'u'. */
  protected int locateUnicodeEscapeSequence(int start, int i) {
    i++;
    while (i < start + 6 && i < myBufferEnd && isHex(myBuffer.charAt(i))) i++;
    return i;
  }

  private int locateToken(int start) {
    if (start >= myBufferEnd) return myBufferEnd;
    if (myBuffer.charAt(start) == '\\') {
      int i = start + 1;
      if (i >= myBufferEnd) return myBufferEnd;
      char c = myBuffer.charAt(i);
      if (c == 'u') return locateUnicodeEscapeSequence(start, i);
      if (c == 'x' && myAllowHex) return locateHexEscapeSequence(start, i);
      if (myAllowOctal && c >= '0' && c <= '7') {
        i++;
        while (i < start + 4 && i < myBufferEnd && myBuffer.charAt(i) >= '0' && myBuffer.charAt(i) <= '7') i++;
        return i;
      }
      return i + 1;
    }
    int i = start;
    while (i < myBufferEnd && myBuffer.charAt(i) != '\\') i++;
    return i;
  }

  private static boolean isHex(char c) {
    return Character.digit(c, 16) >= 0;
  }

  @Override
  public int getTokenStart() {
    return myStart;
  }

  @Override
  public int getTokenEnd() {
    return myEnd;
  }

  @Override
  public void advance() {
    myStart = myEnd;
    myEnd = locateToken(myStart);
  }

  @Override
  public CharSequence getBufferSequence() {
    return myBuffer;
  }

  @Override
  public int getBufferEnd() {
    return myBufferEnd;
  }
}
