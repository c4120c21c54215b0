/*
 * Look-ahead helpers that decide how JavaScript tokens after '<' or '{' should be read.
 * canBeGenericArgumentList and skipCommentsAndWhitespaces move the given FlexLexer forward as they
 * test it. lookAheadOfLt runs a tag-or-generic parser over the lexer and maps the last element
 * type it recorded to a result. advanceBlockStatement consumes tokens from an iterator up to the
 * matching closing brace.
 */
package fleet.com.intellij.lang.javascript

import fleet.com.intellij.lang.javascript.parsing.JSTagOrGenericFlowParser
import fleet.com.intellij.lang.javascript.parsing.JSTagOrGenericParser
import fleet.com.intellij.lang.javascript.parsing.JSTagOrGenericUtil
import fleet.com.intellij.lexer.FlexLexer
import fleet.com.intellij.openapi.progress.ProgressManager
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet
import java.io.IOException

object JSLexerUtil {
  @JvmStatic
  @Throws(IOException::class)
  fun canBeGenericArgumentList(lexer: FlexLexer, isFlow: Boolean): Boolean {
    var next: IElementType?
    next = skipCommentsAndWhitespaces(lexer)
    if (next !== JSTokenTypes.IDENTIFIER) return false
    // closing angle bracket, ',' or 'extends' is expected
    next = skipCommentsAndWhitespaces(lexer)
    if (next === JSTokenTypes.GT || next === JSTokenTypes.COMMA) return true
    return (!isFlow && next === JSTokenTypes.EXTENDS_KEYWORD ||  //TypeAnns must have a colon
           isFlow && next === JSTokenTypes.COLON)
  }

  @JvmStatic
  @Throws(IOException::class)
  fun skipCommentsAndWhitespaces(lexer: FlexLexer): IElementType? {
    // A lexer state of -1 returns null without advancing the lexer.
    if (lexer.yystate() == -1) return null
    var next = lexer.advance()
    while (JSElementTypes.COMMENTS_AND_WHITESPACES.contains(next)) {
      next = lexer.advance()
    }
    return next
  }

  enum class LookAheadOfLtResult {
    TAG,
    TAG_OR_GENERIC_PARAMETER,
    OTHER
  }

  @JvmStatic
  fun lookAheadOfLt(isFlow: Boolean, lexer: FlexLexer): LookAheadOfLtResult {
    val state = JSTagOrGenericUtil.State(lexer)
    if (isFlow) {
      JSTagOrGenericFlowParser.parse_root_(null, state, 0)
    }
    else {
      JSTagOrGenericParser.parse_root_(null, state, 0)
    }
    // GENERICS maps to OTHER; any other recorded type, including none, falls through to TAG.
    return when (state.lastElementType) {
      JSTagOrGenericUtil.ElementType.GENERICS -> LookAheadOfLtResult.OTHER
      JSTagOrGenericUtil.ElementType.TAG_OR_GENERICS -> LookAheadOfLtResult.TAG_OR_GENERIC_PARAMETER
      else -> LookAheadOfLtResult.TAG
    }
  }

  /**
   * Union of punctuation and identifier tokens with all operation tokens except the 'is', 'as' and
   * 'in' keywords.
   */
  @JvmField
  val SKIP_WORDS_SCAN_SET: TokenSet = TokenSet.orSet(
    TokenSet.create(JSTokenTypes.WHITE_SPACE, JSTokenTypes.DOT, JSTokenTypes.SEMICOLON, JSTokenTypes.LBRACE,
                    JSTokenTypes.RBRACE, JSTokenTypes.LPAR, JSTokenTypes.RPAR, JSTokenTypes.COLON,
                    JSTokenTypes.COLON_COLON, JSTokenTypes.ANY_IDENTIFIER, JSTokenTypes.LBRACKET,
                    JSTokenTypes.RBRACKET, JSTokenTypes.DOT_DOT, JSTokenTypes.DOT_DOT_DOT),
    TokenSet.andNot(JSTokenTypes.OPERATIONS, TokenSet.create(JSTokenTypes.IS_KEYWORD, JSTokenTypes.AS_KEYWORD, JSTokenTypes.IN_KEYWORD))
  )


  @JvmStatic
  fun advanceBlockStatement(tokenIterator: Iterator<IElementType>): Boolean {
    // The iterator must have at least one token, because next() is called before any hasNext()
    // check.
    var tokenType = tokenIterator.next()
    if (tokenType !== JSTokenTypes.LBRACE) {
      return false
    }
    var i = 0
    var balance = 1
    while (balance > 0) {
      // Checks for cancellation once every 1000 tokens, so a very long block stays interruptible.
      if (i++ % 1000 == 0) {
        ProgressManager.checkCanceled()
      }
      if (!tokenIterator.hasNext()) {
        // The tokens ran out before the braces balanced, so the block is unterminated. For
        // example, '{ { }' ends with balance 1 and returns false.
        return false
      }
      tokenType = tokenIterator.next()
      if (tokenType === JSTokenTypes.LBRACE) balance++ else if (tokenType === JSTokenTypes.RBRACE) balance--
    }
    return true
  }
}
