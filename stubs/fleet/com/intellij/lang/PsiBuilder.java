// Stand-in for fleet.com.intellij.lang.PsiBuilder: the token stream a parser reads and the markers it sets to build a tree.
package fleet.com.intellij.lang;

import fleet.com.intellij.openapi.util.Key;
import fleet.com.intellij.psi.tree.IElementType;
import fleet.com.intellij.psi.tree.TokenSet;

/**
 * Tokens of a text with whitespace and comments skipped; {@link #mark()} opens a marker that later becomes
 * a node ({@link Marker#done}), vanishes ({@link Marker#drop}) or rewinds the stream ({@link Marker#rollbackTo}).
 */
public interface PsiBuilder {
  CharSequence getOriginalText();

  /** The current token's type, or null at the end. */
  IElementType getTokenType();

  String getTokenText();

  int getCurrentOffset();

  void advanceLexer();

  boolean eof();

  /** The type of the significant token {@code steps} after the current one. */
  IElementType lookAhead(int steps);

  /** The type of the raw token (whitespace and comments included) {@code steps} from the current one, negative going back. */
  IElementType rawLookup(int steps);

  int rawTokenTypeStart(int steps);

  void rawAdvanceLexer(int steps);

  void remapCurrentToken(IElementType type);

  /** Like {@link #remapCurrentToken} but a rollback to an earlier marker gives the token its old type back. */
  void remapCurrentTokenAndRestoreOnRollback(IElementType type);

  void setTokenTypeRemapper(ITokenTypeRemapper remapper);

  void enforceCommentTokens(TokenSet tokens);

  TokenSet getCommentTokens();

  Marker mark();

  /** An error node with this message at the current position. */
  void error(String messageText);

  <T> T getUserData(Key<T> key);

  <T> void putUserData(Key<T> key, T value);

  /** The root node of the finished tree. */
  ASTNode getTreeBuilt();

  interface Marker {
    Marker precede();

    void drop();

    void rollbackTo();

    void done(IElementType type);

    /** Makes a node of this type that holds the covered text as one token. */
    void collapse(IElementType type);

    void doneBefore(IElementType type, Marker before);

    void error(String message);

    void setCustomEdgeTokenBinders(WhitespacesAndCommentsBinder left, WhitespacesAndCommentsBinder right);
  }

  /** Changes the type of each token as the builder reads it. */
  interface ITokenTypeRemapper {
    IElementType filter(IElementType source, int start, int end, CharSequence text);
  }
}
