// Stand-in for fleet.com.intellij.lexer.MergeFunction: joins a token with the tokens after it.
package fleet.com.intellij.lexer;

import fleet.com.intellij.psi.tree.IElementType;

public interface MergeFunction {
  /** Called with the lexer just past a token of {@code type}; may advance it over tokens to join, gives the joined type. */
  IElementType merge(IElementType type, Lexer originalLexer);
}
