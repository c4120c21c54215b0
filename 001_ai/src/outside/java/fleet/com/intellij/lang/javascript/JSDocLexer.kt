/*
 * Feeds _JSDocLexer through a FlexAdapter and merges consecutive tokens whose types are in
 * JSDocTokenTypes.TOKENS_TO_MERGE; highlightMode goes straight to that lexer.
 */
package fleet.com.intellij.lang.javascript

import fleet.com.intellij.lexer.FlexAdapter
import fleet.com.intellij.lexer.MergingLexerAdapter

class JSDocLexer(highlightMode: Boolean = false) : MergingLexerAdapter(FlexAdapter(_JSDocLexer(highlightMode)), JSDocTokenTypes.TOKENS_TO_MERGE)
