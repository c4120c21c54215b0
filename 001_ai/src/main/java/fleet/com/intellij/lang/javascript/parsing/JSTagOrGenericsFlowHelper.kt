/*
 * Scans the tokens after a `<` to decide whether they fit a generic parameter list; true means
 * they do. It advances a shared JSTagOrGenericUtil.State and never rolls it back, so a caller that
 * needs the old position must mark it first. Counters over parentheses and braces skip nested
 * groups, and a `<` followed by a slash ends the scan with false.
 */
package fleet.com.intellij.lang.javascript.parsing

import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.psi.tree.IElementType

object JSTagOrGenericsFlowHelper {
  @JvmStatic
  fun parseFlowParameterList(state: JSTagOrGenericUtil.State): Boolean {
    var next = state.getCurrentToken()
    var wasIdentifier = false
    // Starts at 1, so the loop ends at the first RPAR not matched by a later LPAR.
    var balance = 1
    if (next === JSTokenTypes.LBRACE || next === JSTokenTypes.LBRACKET) {
      // `[` alone is accepted; `{` needs the destructuring check.
      return if (next === JSTokenTypes.LBRACKET) true else isFlowGenericObjectDestructuringLambda(state)
    }
    if (next === JSTokenTypes.IDENTIFIER) {
      wasIdentifier = true
      next = skipCommentsAndWhitespaces(state)
      // Allows an optional `?` after the name, as in `a?: T`.
      if (next === JSTokenTypes.QUEST) {
        next = skipCommentsAndWhitespaces(state)
      }
    }
    if (next === JSTokenTypes.COLON || next === JSTokenTypes.COMMA) {
      // A colon or comma counts only after a name; without one the result is false.
      return wasIdentifier
    }
    else if (next === JSTokenTypes.LPAR) {
      return true
    }
    var isLt = next === JSTokenTypes.LT
    next = skipCommentsAndWhitespaces(state)

    // A `<` followed by a slash looks like a closing tag, so the result is false.
    if (isLt && JSTagOrGenericUtil.startsWithDiv(next)) return false

    if (next !== JSTokenTypes.LT) {
      // Ends when the parentheses balance reaches zero or the tokens run out (null), checking each
      // `<` for a slash after it.
      while (balance > 0 && next != null) {
        if (next === JSTokenTypes.LPAR) balance++
        if (next === JSTokenTypes.RPAR) balance--
        isLt = next === JSTokenTypes.LT
        next = skipCommentsAndWhitespaces(state)

        if (isLt && JSTagOrGenericUtil.startsWithDiv(next)) return false
      }
    }
    // After the group, only a further `<` needs a closer look; anything else is accepted.
    if (next !== JSTokenTypes.LT) return true
    next = skipCommentsAndWhitespaces(state)
    return checkFlowToken(state, next)
  }

  /**
   * Skips to the matching `}`. An unbalanced group, or any token after it other than `)`, gives
   * true; `{a})` gives true only if an arrow follows.
   */
  private fun isFlowGenericObjectDestructuringLambda(state: JSTagOrGenericUtil.State): Boolean {
    var next: IElementType? = skipCommentsAndWhitespaces(state)
    var balance = 1
    while (next != null) {
      if (next === JSTokenTypes.LBRACE) balance++
      if (next === JSTokenTypes.RBRACE) {
        balance--
        if (balance == 0) break
      }
      next = skipCommentsAndWhitespaces(state)
    }
    if (balance != 0) return true
    next = skipCommentsAndWhitespaces(state)
    if (next !== JSTokenTypes.RPAR) return true
    next = skipCommentsAndWhitespaces(state)
    return JSTokenTypes.ARROWS.contains(next)
  }

  private fun checkFlowToken(state: JSTagOrGenericUtil.State, next: IElementType?): Boolean {
    var next = next
    if (next === JSTokenTypes.IDENTIFIER) {
      next = skipCommentsAndWhitespaces(state)
      // After a name, a comma, `extends` or `>` gives false; any other token gives true.
      return next !== JSTokenTypes.COMMA && next !== JSTokenTypes.EXTENDS_KEYWORD && next !== JSTokenTypes.GT
    }
    else {
      // Without a name, only a regexp literal gives false.
      return next !== JSTokenTypes.REGEXP_LITERAL
    }
  }

  private fun skipCommentsAndWhitespaces(state: JSTagOrGenericUtil.State): IElementType? {
    // Moves the state one buffered token forward and returns the new current token.
    state.advanceLexer()
    return state.getCurrentToken()
  }
}
