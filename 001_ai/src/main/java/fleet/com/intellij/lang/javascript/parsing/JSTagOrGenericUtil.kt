/*
 * Lets a `<` be told apart as a tag or as generic arguments by looking ahead, through a small
 * token buffer and helper functions shaped like a generated parser's runtime. State reads tokens
 * from the FlexLexer only when needed, skipping comments and whitespace, and offset indexes the
 * buffered list. Tokens are never removed, so rolling back just lowers offset and later reads
 * reuse the buffer without lexing again. A Marker records the offset when it is made;
 * exit_section_ either rolls back to it on failure or stores the section's type in lastElementType
 * on success. No tree is built: the only outputs are booleans, the final offset and
 * lastElementType.
 */
package fleet.com.intellij.lang.javascript.parsing

import fleet.com.intellij.analysis.AnalysisBundle
import fleet.com.intellij.lang.javascript.JSLexerUtil
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.lexer.FlexLexer
import fleet.com.intellij.openapi.diagnostic.Logger
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet
import java.io.IOException

object JSTagOrGenericUtil {

  /**
   * recursion_guard_ fails only above this value, so level 1000 still passes and 1001 fails.
   */
  private const val MAX_RECURSION_LEVEL = 1000
  /**
   * Upper bound on how many tokens parseContentAndClosingTag inspects before giving up.
   */
  private const val CLOSING_TAG_LOOKAHEAD = 20

  class State(
    private val lexer: FlexLexer
  ) {
    /**
     * Holds every token read so far, including null entries if the skip helper returns null.
     */
    private val tokens: MutableList<IElementType?> = ArrayList()

    /**
     * Index of the current token in tokens; it never goes past tokens.size, because each read or
     * advance buffers the token first.
     */
    var offset: Int = 0
    /**
     * Written only by Marker.done, so it keeps the last successful section's type until another
     * section overwrites it.
     */
    var lastElementType: ElementType? = null

    fun mark(elementType: ElementType?): Marker {
      return Marker(this, elementType)
    }

    fun nextTokenIs(token: IElementType): Boolean {
      prepareNextToken()
      return tokens[offset] == token
    }

    @Suppress("SameParameterValue")
    fun nextTokenIs(tokenSet: TokenSet): Boolean {
      prepareNextToken()
      return tokenSet.contains(tokens[offset])
    }

    /**
     * Buffering before the increment makes sure the skipped token exists, so the next read at the
     * new offset adds exactly one token.
     */
    fun advanceLexer() {
      prepareNextToken()
      offset++
    }

    // Lazily pulls the next significant token from the lexer into the buffer
    private fun prepareNextToken() {
      // After a rollback the offset is below tokens.size, so the buffered token is reused and the
      // lexer is not touched.
      if (offset == tokens.size) {
        try {
          val type = JSLexerUtil.skipCommentsAndWhitespaces(lexer)
          tokens.add(type)
        } catch (e: IOException) {
          // Wrapped as unchecked so the Boolean helpers can call this without declaring
          // IOException.
          throw RuntimeException(e)
        }
      }
    }

    fun getCurrentToken(): IElementType? {
      prepareNextToken()
      return tokens[offset]
    }
  }

  class Marker(private val state: State, private val elementType: ElementType?) {

    /**
     * Captured when the marker is created; rollbackTo returns to this exact spot.
     */
    private val offset = state.offset

    /**
     * Keeping the current position only means not rolling back, so nothing needs to happen here.
     */
    fun drop() {}

    /**
     * Only the offset is restored; lastElementType keeps whatever value it had.
     */
    fun rollbackTo() {
      state.offset = offset
    }

    /**
     * An explicit type overrides the marker's own, e.g. mark(TAG_OR_GENERICS).done(GENERICS)
     * stores GENERICS; if both are null, state is left unchanged.
     */
    fun done(type: ElementType?) {
      val lastElementType: ElementType
      if (type == null) {
        lastElementType = elementType ?: run {
          return
        }
      }
      else {
        lastElementType = type
      }
      state.lastElementType = lastElementType
    }
  }

  @JvmStatic
  fun recursion_guard_(state: State?, level: Int, funcName: String?): Boolean {
    if (level > MAX_RECURSION_LEVEL) {
      Logger.getInstance(JSTagOrGenericUtil::class.java).warn(
        AnalysisBundle.message(
          "parsing.error.maximum.recursion.level.reached.in",
          MAX_RECURSION_LEVEL, funcName
        )
      )
      return false
    }
    return true
  }

  fun nextTokenIs(state: State, token: IElementType): Boolean {
    return state.nextTokenIs(token)
  }

  @JvmStatic
  fun nextTokenIs(state: State, tokenSet: TokenSet): Boolean {
    return state.nextTokenIs(tokenSet)
  }

  /**
   * Tries the arguments in order and stops at the first match; any argument that is not an
   * IElementType is cast to TokenSet.
   */
  @JvmStatic
  fun nextTokenIs(state: State, frameName: String?, vararg tokens: Any): Boolean {
    for (token in tokens) {
      if (token is IElementType) {
        if (state.nextTokenIs(token)) return true
      }
      else {
        if (state.nextTokenIs(token as TokenSet)) return true
      }
    }
    return false
  }

  /**
   * Moves forward only on a match, so a false result leaves the offset as it was.
   */
  @JvmStatic
  fun consumeToken(state: State, token: IElementType): Boolean {
    if (state.nextTokenIs(token)) {
      state.advanceLexer()
      return true
    }
    return false
  }

  @JvmStatic
  fun consumeToken(state: State, tokenSet: TokenSet): Boolean {
    if (state.nextTokenIs(tokenSet)) {
      state.advanceLexer()
      return true
    }
    return false
  }

  /**
   * All or nothing: for (LT, IDENTIFIER) on input `<` `,`, LT is consumed, IDENTIFIER fails, and
   * rollbackTo moves back before the `<`.
   */
  @JvmStatic
  fun parseTokens(state: State, pin: Int, vararg tokens: Any): Boolean {
    val mark = state.mark(null)
    val result = consumeTokens(state, pin, *tokens)
    if (result) {
      mark.drop()
    }
    else {
      mark.rollbackTo()
    }
    return result
  }

  @JvmStatic
  fun consumeTokens(state: State, pin: Int, vararg tokens: Any): Boolean {
    for (token in tokens) {
      if (token is IElementType) {
        if (!consumeToken(state, token)) return false
      }
      else {
        if (!consumeToken(state, token as TokenSet)) return false
      }
    }
    return true
  }

  @JvmStatic
  @JvmOverloads
  fun enter_section_(
    state: State,
    level: Int = -1,
    modifiers: Int = 0,
    elementType: ElementType? = null,
    frameName: String? = "",
  ): Marker {
    // Only state and elementType affect the marker; the other parameters have no effect here.
    return state.mark(elementType)
  }

  @JvmStatic
  fun exit_section_(state: State?, marker: Marker?, elementType: ElementType?, result: Boolean) {
    // Forwards with level -1 and pinned false to the full overload.
    JSTagOrGenericUtil.exit_section_(state, -1, marker, result, false, elementType)
  }

  @JvmStatic
  fun exit_section_(state: State?, level: Int, marker: Marker?, result: Boolean, pinned: Boolean, elementType: ElementType?) {
    // A null marker means no section was opened, so there is nothing to finish or roll back.
    if (marker == null) return
    if (result) {
      marker.done(elementType)
    }
    else {
      marker.rollbackTo()
    }
  }

  @JvmStatic
  fun current_position_(state: State): Int {
    return state.offset
  }

  @JvmStatic
  fun empty_element_parsed_guard_(state: State, funcName: String?, pos: Int): Boolean {
    // False when nothing was consumed since pos, i.e. the offset is still pos.
    if (pos == current_position_(state)) {
      return false
    }
    return true
  }

  @JvmStatic
  fun parseFlowParameterList(state: State, level: Int): Boolean {
    // level is not passed on; the helper moves the shared state and does not roll it back.
    return JSTagOrGenericsFlowHelper.parseFlowParameterList(state)
  }

  enum class ElementType {
    GENERICS,
    TAG_OR_GENERICS
  }

  fun startsWithDiv(next: IElementType?): Boolean {
    // A slash may be lexed as either token, so both count as a slash here.
    return next === JSTokenTypes.REGEXP_LITERAL || next === JSTokenTypes.DIV
  }

  @JvmStatic
  fun parseContentAndClosingTag(state: State, level: Int): Boolean {
    var wasLt = false
    for (i in 0 ..< CLOSING_TAG_LOOKAHEAD) {
      val token = state.getCurrentToken()
      if (token === JSTokenTypes.XML_END_TAG_START) {
        return true
      }
      if (token === JSTokenTypes.LT) {
        wasLt = true
      }
      else if (startsWithDiv(token)) {
        if (wasLt) {
          return true
        }
      }
      else {
        wasLt = false
      }

      state.advanceLexer()
    }
    return false
  }
}
