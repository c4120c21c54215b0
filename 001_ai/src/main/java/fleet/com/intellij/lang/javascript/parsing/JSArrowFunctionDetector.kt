/*
 * Decides whether the tokens at the builder's position begin an arrow function expression or an
 * arrow function type. The public is* methods set a marker, run the matching check*, then roll
 * back, so the check* methods may consume tokens freely. Both checks look at the opening
 * parenthesis and the first parameter or parameters. Helpers skip balanced bracket and
 * angle-bracket groups, and a per-parameter scan answers YES, NO or UNSURE, where UNSURE moves on
 * to the next parameter. Often the answer comes down to whether an arrow token follows the closing
 * parenthesis.
 */
package fleet.com.intellij.lang.javascript.parsing

import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.lang.javascript.JSKeywordSets
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.util.ThreeState

import java.util.ArrayDeque

object JSArrowFunctionDetector {
  /**
   * Maps each opening bracket to its closer: keys start a nested group, and values are closers
   * that must match the innermost open group.
   */
  private val PARENS = mapOf(
    JSTokenTypes.LPAR to JSTokenTypes.RPAR,
    JSTokenTypes.LBRACE to JSTokenTypes.RBRACE,
    JSTokenTypes.LBRACKET to JSTokenTypes.RBRACKET,
    JSTokenTypes.LBRACE_OR to JSTokenTypes.OR_RBRACE,
  )

  /**
   * Adds '<' to '>' to the pairs. It is used only for generic arguments met after a type colon.
   */
  private val GENERIC_PARENS = mapOf(JSTokenTypes.LT to JSTokenTypes.GT) + PARENS

  /**
   * The rollback restores the builder however far the check advanced, so this call consumes
   * nothing.
   */
  fun isArrowFunctionExpression(builder: PsiBuilder, parser: FunctionParser<*>): Boolean {
    val marker = builder.mark()
    val result = checkArrowFunctionExpression(builder, parser)
    marker.rollbackTo()
    return result
  }

  /**
   * Consumes tokens. Example: '(a, b) => x' scans 'a' and 'b' as UNSURE, consumes ')' and finds an
   * arrow, so it returns true. '(a + b)' hits NO at '+' and returns false.
   */
  fun checkArrowFunctionExpression(builder: PsiBuilder, parser: FunctionParser<*>): Boolean {
    // Leading type parameters such as '<T>' are skipped before the parenthesis is checked.
    skipAngleBrackets(builder)
    if (builder.tokenType === JSTokenTypes.LPAR) {
      val next: IElementType? = builder.lookAhead(1)
      if (parser.isValidFirstParameterStart(next)) {
        builder.advanceLexer()

        if (next !== JSTokenTypes.RPAR) {
          while (true) {
            if (builder.eof()) break

            val tokenType = builder.tokenType
            if (tokenType === JSTokenTypes.RPAR) {
              builder.advanceLexer()
              break
            }
            if (tokenType === JSTokenTypes.COMMA) {
              // A comma directly followed by '=' is accepted at once, without scanning further.
              if (builder.lookAhead(1) === JSTokenTypes.EQ) return true
              builder.advanceLexer()
            }
            val subResult = checkCommaSeparatedListElement(builder, parser)
            // UNSURE means the element ended at ',' or ')' or at end of input without deciding, so
            // the loop examines the next token.
            if (subResult == ThreeState.UNSURE) continue
            return subResult.toBoolean()
          }
        }
        else {
          builder.advanceLexer()
          // '()' followed by a colon is accepted without parsing the return type.
          if (builder.tokenType === JSTokenTypes.COLON) return true
        }


        // The previous value is saved so the finally block restores it, even when the return-type
        // attempt returns false early.
        val data = builder.getUserData(ExpressionParser.PROHIBIT_TOKEN_REMAPPING)

        try {
          builder.putUserData(ExpressionParser.PROHIBIT_TOKEN_REMAPPING, true)

          if (builder.tokenType === JSTokenTypes.COLON) {
            if (!parser.parser.typeParser.tryParseArrowFunctionReturnType()) return false
          }
        }
        finally {
          builder.putUserData(ExpressionParser.PROHIBIT_TOKEN_REMAPPING, data)
        }
        // After ')' and any return type, the answer is whether an arrow token comes next.
        return JSTokenTypes.ARROWS.contains(builder.tokenType)
      }
    }
    return false
  }

  /**
   * Scans one parameter up to a top-level ',' or ')', without consuming either. Examples: 'x?:
   * int' gives YES at '?', 'a.b' gives NO at '.', and a plain 'a' gives UNSURE.
   */
  private fun checkCommaSeparatedListElement(builder: PsiBuilder, parser: FunctionParser<*>): ThreeState {
    var seenEquals = false
    var seenTypeColon = false
    while (!builder.eof()) {
      val tokenType = builder.tokenType
      if (PARENS.containsKey(tokenType)) {
        // An unbalanced or unterminated group cannot be a parameter.
        if (!skipParentheses(builder, PARENS)) return ThreeState.NO
        continue
      }
      // '<' counts as opening generic arguments only after a type colon. Before one, it falls
      // through to the identifier check.
      if (seenTypeColon && tokenType === JSTokenTypes.LT) {
        if (!skipParentheses(builder, GENERIC_PARENS)) return ThreeState.NO
        continue
      }

      if (tokenType === JSTokenTypes.COMMA || tokenType === JSTokenTypes.RPAR) {
        break
      }
      // Everything in a default value is skipped, so the element can only end UNSURE or with NO
      // from an unbalanced group.
      if (seenEquals) {
        builder.advanceLexer()
        continue
      }
      if (tokenType === JSTokenTypes.EQ) {
        seenEquals = true
      }
      else if (tokenType === JSTokenTypes.QUEST) {
        // x?: int
        // x?= 5
        // x?, y
        val lookahead = builder.lookAhead(1)
        if (lookahead === JSTokenTypes.COLON ||
            lookahead === JSTokenTypes.EQ ||
            lookahead === JSTokenTypes.COMMA ||
            lookahead === JSTokenTypes.RPAR) {
          return ThreeState.YES
        }
        else if (!seenTypeColon || !parser.supportsColonTypeCast()) {
          return ThreeState.NO
        }
      }
      else if (tokenType === JSTokenTypes.COLON) {
        // Without colon type casts, a colon can only start a parameter type. With them it is
        // ambiguous, so scanning continues with type tokens allowed.
        if (!parser.supportsColonTypeCast()) {
          return ThreeState.YES
        }
        else {
          seenTypeColon = true
        }
      }
      else if (!seenTypeColon && tokenType === JSTokenTypes.AT) {
        // TS parameter property
        return ThreeState.YES
      }
      else if (!seenTypeColon && tokenType !== JSTokenTypes.DOT_DOT_DOT && !JSKeywordSets.IDENTIFIER_NAMES.contains(tokenType)) {
        return ThreeState.NO
      }
      builder.advanceLexer()
    }
    return ThreeState.UNSURE
  }

  fun isArrowFunctionType(builder: PsiBuilder, parser: FunctionParser<*>): Boolean {
    val marker = builder.mark()
    val result = checkArrowFunctionType(builder, parser)
    marker.rollbackTo()
    return result
  }

  /**
   * Consumes tokens. Example: '(a: string)' returns true at the colon. '(string) => void' returns
   * true because an arrow follows ')', while '(string)' alone returns false.
   */
  fun checkArrowFunctionType(builder: PsiBuilder, parser: FunctionParser<*>): Boolean {
    val tokenType = builder.tokenType

    if (tokenType === JSTokenTypes.LT) { //template specification
      return true
    }
    else if (tokenType === JSTokenTypes.LPAR) {
      var next = builder.lookAhead(1)
      if (parser.isValidFirstParameterStart(next)) {
        // '()' and '(...' are decided immediately.
        if (next === JSTokenTypes.RPAR || next === JSTokenTypes.DOT_DOT_DOT) return true

        builder.advanceLexer()

        var foundParameter = false
        while (!builder.eof() && parser.parser.isIdentifierName(builder.tokenType)) {
          builder.advanceLexer()
          foundParameter = true
        }
        if (builder.tokenType === JSTokenTypes.LBRACE || builder.tokenType === JSTokenTypes.LBRACKET) {
          //destructing function?
          val state = skipAndCheckUnionOrIntersection(builder)
          // A brace or bracket group without an OR or AND token inside counts as a destructuring
          // parameter. The builder stands on its closer, so one advance moves past it.
          if (state == ThreeState.NO) {
            builder.advanceLexer()
            foundParameter = true
          }
        }

        if (!foundParameter) return false

        next = builder.tokenType
        return if (next === JSTokenTypes.COLON || next === JSTokenTypes.COMMA || next === JSTokenTypes.QUEST || next === JSTokenTypes.EQ) true
        else if (next === JSTokenTypes.RPAR) {
          builder.advanceLexer()
          JSTokenTypes.ARROWS.contains(builder.tokenType)
        }
        else false
      }
    }
    return false
  }

  /**
   * Consumes a '<'...'>' group, including the final '>', by counting nesting. At end of input it
   * returns with the group unclosed. Example: '<A<B>>' moves balance 1, 2, 1, 0.
   */
  private fun skipAngleBrackets(builder: PsiBuilder) {
    if (builder.tokenType === JSTokenTypes.LT) {
      builder.advanceLexer()
      var balance = 1
      do {
        if (builder.eof()) return
        val tokenType = builder.tokenType
        if (tokenType === JSTokenTypes.LT) {
          balance++
        }
        else if (tokenType === JSTokenTypes.GT) {
          balance--
        }
        builder.advanceLexer()
      }
      while (balance != 0)

    }
  }

  /**
   * Skips a group of parentheses matching [parenthesesPairs], taking other types of parens in between into account.
   * @param parenthesesPairs
   * @return false if a right parenthesis that matches no open left one or the end of input is met
   */
  private fun skipParentheses(builder: PsiBuilder, parenthesesPairs: Map<IElementType?, IElementType?>): Boolean {
    // Stack of open brackets; only the top one can be closed. Example with PARENS: '( [ ] )'
    // pushes two and pops two, returning true, while '( ]' returns false at ']'.
    val leftParens = ArrayDeque<IElementType?>()
    val firstToken = builder.tokenType
    assert(parenthesesPairs.containsKey(firstToken))
    leftParens.push(firstToken)
    builder.advanceLexer()
    while (!builder.eof()) {
      val tokenType = builder.tokenType
      if (tokenType === parenthesesPairs.get(leftParens.peek())) {
        leftParens.pop()
      }
      else {
        if (parenthesesPairs.containsValue(tokenType)) {
          //we are met right parenthesis that does not match any left parenthesis
          return false
        }
        else {
          if (parenthesesPairs.containsKey(tokenType)) {
            leftParens.push(tokenType)
          }
        }
      }
      builder.advanceLexer()
      // Stops right after the closer of the first bracket, leaving the builder just past the
      // group.
      if (leftParens.isEmpty()) return true
    }
    return false
  }

  /**
   * Recursively walks a brace or bracket group and stops on its own closer without consuming it.
   * It returns YES if an OR or AND token appears at any depth, NO if none does, and UNSURE on a
   * mismatched closer or end of input. Example: '[a, b]' gives NO.
   */
  private fun skipAndCheckUnionOrIntersection(builder: PsiBuilder): ThreeState {
    val lpar = builder.tokenType
    val rpar = PARENS[lpar]

    var hasUnionOrIntersection = false
    builder.advanceLexer()

    while (!builder.eof()) {
      val tokenType = builder.tokenType
      if (tokenType === rpar) {
        return ThreeState.fromBoolean(hasUnionOrIntersection)
      }
      if (PARENS.containsValue(tokenType)) return ThreeState.UNSURE

      if (tokenType === JSTokenTypes.OR || tokenType === JSTokenTypes.AND) hasUnionOrIntersection = true

      if (PARENS.containsKey(tokenType)) {
        val isUnionOrIntersectionInner = skipAndCheckUnionOrIntersection(builder)
        // An inner UNSURE aborts the walk. Otherwise the builder sits on the inner closer, and the
        // advance below steps past it.
        if (isUnionOrIntersectionInner == ThreeState.UNSURE) return ThreeState.UNSURE

        hasUnionOrIntersection = hasUnionOrIntersection or (isUnionOrIntersectionInner == ThreeState.YES)
      }
      builder.advanceLexer()
    }
    return ThreeState.UNSURE
  }
}
