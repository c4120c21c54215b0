/*
 * Extends the base expression parser with newer syntax: spread and rest elements, destructuring
 * rest, await and throw expressions, async function and do expressions, new.target, decorated
 * properties, the ELVIS token as a safe-access separator, and arrow functions tried before
 * assignments. Each override checks the current token of the shared PsiBuilder, opens markers and
 * either completes them with a JS element type or hands off to the superclass method. Rest parsing
 * reads the variable element type from builder user data, so that data must be set before it runs.
 * The companion helper rebuilds multi-character > operators and returns their priority.
 */
package fleet.com.intellij.lang.ecmascript6.parsing

import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.lang.javascript.JavaScriptParserBundle
import fleet.com.intellij.lang.javascript.parsing.ExpressionParser
import fleet.com.intellij.lang.javascript.parsing.JSParsingContextUtil
import fleet.com.intellij.lang.javascript.parsing.JavaScriptParser
import fleet.com.intellij.lang.javascript.parsing.JavaScriptParserBase
import fleet.com.intellij.psi.tree.IElementType

open class ES6ExpressionParser<T : JavaScriptParser>(parser: T) : ExpressionParser<T>(parser) {
  override fun parsePropertyNoMarker(property: PsiBuilder.Marker): Boolean {
    // Decorators are consumed first. If a closing brace follows, a PROPERTY node is still closed
    // after the error is reported, so the tree keeps the decorators. Otherwise the superclass
    // parses the rest.
    if (parser.functionParser.tryParseES7Decorators() && builder.tokenType === JSTokenTypes.RBRACE) {
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.property.name"))
      property.done(JSElementTypes.PROPERTY)
      return true
    }
    return super.parsePropertyNoMarker(property)
  }

  override fun isPropertyStart(elementType: IElementType?): Boolean {
    // Lets a property begin with * for generator methods and with @ for decorators.
    return super.isPropertyStart(elementType) || elementType === JSTokenTypes.MULT || elementType === JSTokenTypes.AT
  }

  override fun parseDestructuringProperty() {
    if (tryParseDestructuringRestElement(JSElementTypes.DESTRUCTURING_PROPERTY)) return
    super.parseDestructuringProperty()
  }

  /**
   * Wraps a rest element in a node of the caller's type. It returns false without consuming
   * anything when the token is not ..., which lets callers fall back to their normal element
   * parsing.
   */
  private fun tryParseDestructuringRestElement(type: IElementType): Boolean {
    if (builder.tokenType === JSTokenTypes.DOT_DOT_DOT) {
      val property = builder.mark()
      parseDestructuringRestElementNoMarker(false)
      property.done(type)
      return true
    }
    return false
  }

  /**
   * The caller must be positioned on ...; the assert enforces this. Here the ... token is consumed
   * even when the error branch is taken.
   */
  protected fun parseDestructuringRestElementNoMarker(parseType: Boolean) {
    val i = if ((builder.tokenType === JSTokenTypes.DOT_DOT_DOT)) 1 else 0
    assert(i != 0)
    builder.advanceLexer()
    val tokenType = builder.tokenType
    if (isIdentifierToken(tokenType)) {
      val variable = builder.mark()
      builder.advanceLexer()
      // Throws if the caller has not stored DESTRUCTURING_VAR_TYPE in builder user data.
      val varType: IElementType = checkNotNull(builder.getUserData(ExpressionParser.DESTRUCTURING_VAR_TYPE))
      if (parseType) {
        parser.typeParser.tryParseType()
      }
      variable.done(varType)
    }
    else if (tokenType === JSTokenTypes.LBRACE || tokenType === JSTokenTypes.LBRACKET) {
      // Destructuring
      val mark = builder.mark()
      // The marker's element type is whatever the nested pattern parse returns, so a { or [ after
      // ... becomes a nested object or array pattern.
      mark.done(parseDestructuringElementNoMarker(false, false))
    }
    else {
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.identifier"))
    }
  }

  override fun parseDestructuringArrayElement() {
    if (tryParseDestructuringRestElement(JSElementTypes.DESTRUCTURING_ARRAY_REST)) return
    super.parseDestructuringArrayElement()
  }

  override fun parseArrayElement(): Boolean {
    var parseMoreElements = true
    if (!parseSpreadExpression()) {
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
      // A failed element ends the array loop instead of leaving it to scan the remaining tokens.
      parseMoreElements = false
    }
    return parseMoreElements
  }

  override fun getSafeAccessOperator(): IElementType {
    return JSTokenTypes.ELVIS
  }

  override fun isReferenceQualifierSeparator(tokenType: IElementType?): Boolean {
    // The ELVIS token counts as a qualifier separator too, so a safe access builds the same
    // qualified reference as a dot.
    return super.isReferenceQualifierSeparator(tokenType) || tokenType === getSafeAccessOperator()
  }

  override fun parseArgument(): Boolean {
    if (builder.tokenType === JSTokenTypes.DOT_DOT_DOT) {
      return parseSpreadExpression()
    }
    return super.parseArgument()
  }

  private fun parseSpreadExpression(): Boolean {
    if (builder.tokenType === JSTokenTypes.DOT_DOT_DOT) {
      val marker1 = builder.mark()
      builder.advanceLexer()
      if (!parseAssignmentExpression(true)) {
        builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
        // Dropping the marker avoids an empty SPREAD_EXPRESSION node, but the ... token stays
        // consumed.
        marker1.drop()
        return false
      }
      marker1.done(JSElementTypes.SPREAD_EXPRESSION)
    }
    else {
      if (!parseAssignmentExpression(true)) {
        builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
        return false
      }
    }
    return true
  }

  override fun parseUnaryExpression(): Boolean {
    val type = builder.tokenType
    if (type === JSTokenTypes.AWAIT_KEYWORD) {
      // await is an operator inside an async context. Outside one, it is still an operator when
      // the next token on the same line is an identifier name. For example, "await foo" becomes a
      // prefix expression, while "await" followed by a newline and then "foo" goes to postfix
      // parsing.
      if (JSParsingContextUtil.isAsyncContext(builder) ||
          !JavaScriptParserBase.hasLineTerminatorAfter(builder) && (parser.isIdentifierName(builder.lookAhead(1)))) {
        val expr = builder.mark()
        builder.advanceLexer()
        if (builder.tokenType === JSTokenTypes.MULT) { // await*
          builder.advanceLexer()
        }
        if (!parseUnaryExpression()) {
          builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
        }
        // The node is completed even when the operand is missing, so the await keyword stays
        // inside a PREFIX_EXPRESSION.
        expr.done(JSElementTypes.PREFIX_EXPRESSION)
        return true
      }
      return parsePostfixExpression()
    }
    else if (type === JSTokenTypes.THROW_KEYWORD) {
      val mark = builder.mark()
      builder.advanceLexer()
      if (!parseUnaryExpression()) {
        // Rolling back restores the throw token, so callers see nothing consumed when the operand
        // fails.
        mark.rollbackTo()
        return false
      }
      mark.done(JSElementTypes.THROW_EXPRESSION)
      return true
    }
    return super.parseUnaryExpression()
  }

  override fun parsePrimaryExpression(): Boolean {
    // async function is parsed as a function expression before the superclass sees async.
    if (builder.tokenType === JSTokenTypes.ASYNC_KEYWORD && builder.lookAhead(1) === JSTokenTypes.FUNCTION_KEYWORD) {
      parser.functionParser.parseFunctionExpression()
      return true
    }
    if (builder.tokenType === JSTokenTypes.DO_KEYWORD) {
      val doMarker = builder.mark()
      builder.advanceLexer()
      parser.statementParser.parseBlock()
      doMarker.done(JSElementTypes.DO_EXPRESSION)
      return true
    }
    return super.parsePrimaryExpression()
  }

  override fun parseNewExpression(): Boolean {
    LOG.assertTrue(builder.tokenType === JSTokenTypes.NEW_KEYWORD)
    // new followed by a dot becomes a META_PROPERTY covering new, the dot and the identifier. Any
    // identifier is consumed, and a name other than target only adds an error.
    if (builder.lookAhead(1) === JSTokenTypes.DOT) {
      val marker = builder.mark()
      builder.advanceLexer()
      builder.advanceLexer()
      if (builder.tokenType === JSTokenTypes.IDENTIFIER) {
        if ("target" != builder.tokenText) {
          builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.target"))
        }
        builder.advanceLexer()
      }
      else {
        builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.identifier"))
      }
      marker.done(JSElementTypes.META_PROPERTY)
      return false
    }
    return super.parseNewExpression()
  }

  override fun parseAssignmentExpression(allowIn: Boolean): Boolean {
    // An arrow function is attempted only when the token is ( or an identifier. Everything else
    // goes straight to normal assignment parsing.
    if ((builder.tokenType === JSTokenTypes.LPAR || isIdentifierToken(builder.tokenType)) && parser.functionParser.parseArrowFunction()) {
      return true
    }
    return super.parseAssignmentExpression(allowIn)
  }

  companion object {
    @JvmStatic
    fun collapseGtAndGetPriority(advance: Boolean, builder: PsiBuilder): Int {
      val tokenType = builder.tokenType
      if (tokenType === JSTokenTypes.GT && builder.rawLookup(1) === JSTokenTypes.EQ) {
        if (advance) {
          val marker = builder.mark()
          builder.advanceLexer()
          builder.advanceLexer()
          marker.collapse(JSTokenTypes.GE)
        }
        return 6
      }
      else if (tokenType === JSTokenTypes.GT && builder.rawLookup(1) === JSTokenTypes.GT) {
        if (advance) {
          val marker = builder.mark()
          builder.advanceLexer()
          builder.advanceLexer()
          if (builder.tokenType === JSTokenTypes.GT) {
            builder.advanceLexer()
            marker.collapse(JSTokenTypes.GTGTGT)
          }
          else {
            marker.collapse(JSTokenTypes.GTGT)
          }
        }
        return 7
      }
      return -1
    }
  }
}
