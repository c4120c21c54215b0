/*
 * Extends the ES6 expression parser with TypeScript expression forms, handing every type to
 * parser.typeParser and falling back to the superclass for everything else. `as` and `satisfies`
 * become binary operators whose right side is a type, `<Type>expr` becomes a type assertion, and
 * member expressions may carry type arguments or a postfix non-null `!`. A dialect with E4X is
 * treated as JSX, where `<` may open an element, so generic arrows are tried there only when
 * lookahead rules out a tag.
 */
package fleet.com.intellij.lang.javascript.ecmascript6.parsing

import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.lang.ecmascript6.parsing.ES6ExpressionParser
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSKeywordSets
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.lang.javascript.JavaScriptParserBundle
import fleet.com.intellij.lang.javascript.dialects.JSLanguageFeature
import fleet.com.intellij.lang.javascript.parsing.ExpressionParser.BinaryParsingState
import fleet.com.intellij.lang.javascript.parsing.JavaScriptParserBase
import fleet.com.intellij.lang.typescript.BasicTypeScriptElementTypes
import fleet.com.intellij.openapi.util.Ref
import fleet.com.intellij.psi.tree.IElementType

open class TypeScriptExpressionParser(parser: TypeScriptParser) : ES6ExpressionParser<TypeScriptParser>(parser) {
  override fun parseUnaryExpression(): Boolean {
    return parseUnaryExpressionInner()
  }

  override fun getBinaryExpressionElementType(signType: IElementType?): IElementType {
    if (signType === JSTokenTypes.AS_KEYWORD) return JSElementTypes.TYPE_AS_EXPRESSION
    if (signType === JSTokenTypes.SATISFIES_KEYWORD) return JSElementTypes.TYPE_SATISFIES_EXPRESSION
    return super.getBinaryExpressionElementType(signType)
  }

  /**
   * For `x as const`, the `const` is wrapped in a CONST_TYPE node and the binary loop stops. A
   * right side that fails to parse as a type yields FAIL_AND_STOP.
   */
  override fun parseBinaryRightHandSide(type: IElementType?): BinaryParsingState {
    if (type === JSTokenTypes.AS_KEYWORD) {
      if (builder.tokenType === JSTokenTypes.CONST_KEYWORD) {
        advanceConstTypeInCast()
        return BinaryParsingState.STOP
      }
      return parseTypeInRHS()
    }
    if (type === JSTokenTypes.SATISFIES_KEYWORD) {
      return parseTypeInRHS()
    }
    return super.parseBinaryRightHandSide(type)
  }

  private fun parseTypeInRHS(): BinaryParsingState {
    return if (parser.typeParser.parseType()) BinaryParsingState.STOP else BinaryParsingState.FAIL_AND_STOP
  }

  /**
   * The assertion branch gets its operand through parseUnaryExpression, so `<A><B>x` nests. A
   * missing `>` or operand is reported as an error, but TYPE_ASSERTION is still completed and true
   * is returned. In JSX, a `<` that does not start an arrow falls through to the superclass.
   */
  private fun parseUnaryExpressionInner(): Boolean {
    if (builder.tokenType === JSTokenTypes.LT) {
      val canBeArrow = checkCanBeArrowForJSX(0)
      if (canBeArrow && parser.functionParser.parseArrowFunction()) {
        return true
      }
      if (isRegularTypeScript()) {
        val expr = builder.mark()
        builder.advanceLexer()
        if (builder.tokenType === JSTokenTypes.CONST_KEYWORD) {
          advanceConstTypeInCast()
        }
        else {
          parser.typeParser.parseType()
        }
        if (builder.tokenType !== JSTokenTypes.GT) {
          builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.gt"))
        }
        else {
          builder.advanceLexer()
        }
        if (!parseUnaryExpression()) {
          builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
        }
        expr.done(JSElementTypes.TYPE_ASSERTION)
        return true
      }
    }
    else if (builder.tokenType === JSTokenTypes.ASYNC_KEYWORD) {
      var canBeArrow = true
      if (!isRegularTypeScript()) {
        canBeArrow = checkCanBeArrowForJSX(1)
      }
      if (canBeArrow && parser.functionParser.parseArrowFunction()) {
        return true
      }
    }
    return super.parseUnaryExpression()
  }

  private fun advanceConstTypeInCast() {
    val mark = builder.mark()
    builder.advanceLexer()
    mark.done(BasicTypeScriptElementTypes.CONST_TYPE)
  }

  /**
   * lookAhead counts from the current token, so with 0 steps, offset 1 is the token after `<`. If
   * that token is an identifier, the next one must be `,` or `=`, or `extends` not followed by `=`
   * or `>`. So `<T,>(x) => x` and `<T extends U>(x) => x` stay arrow candidates, while `<T>(x) =>
   * x` and `<div extends>` do not.
   */
  private fun checkCanBeArrowForJSX(additionalLookaheadSteps: Int): Boolean {
    var canBeArrow = true
    if (!isRegularTypeScript()) {
      if (isIdentifierToken(builder.lookAhead(additionalLookaheadSteps + 1))) {
        val head2 = builder.lookAhead(additionalLookaheadSteps + 2)
        if (head2 === JSTokenTypes.EXTENDS_KEYWORD) {
          val head3 = builder.lookAhead(additionalLookaheadSteps + 3)
          if ((head3 === JSTokenTypes.EQ) || (head3 === JSTokenTypes.GT)) {
            canBeArrow = false
          }
        }
        else if (head2 !== JSTokenTypes.COMMA && head2 !== JSTokenTypes.EQ) {
          canBeArrow = false
        }
      }
    }
    return canBeArrow
  }

  fun isRegularTypeScript(): Boolean {
    return !parser.dialect.hasFeature(JSLanguageFeature.E4X)
  }

  override fun parsePrimaryExpression(): Boolean {
    if (builder.tokenType === JSTokenTypes.LPAR) {
      parseParenthesizedExpression()
      if (builder.tokenType === JSTokenTypes.LT) {
        parser.typeParser.tryParseTypeArgumentList(true, false, true)
      }
      return true
    }
    return super.parsePrimaryExpression()
  }

  override fun parseDialectSpecificMemberExpressionPart(markerRef: Ref<PsiBuilder.Marker>, isInExtendsOrImplementsList: Boolean): Boolean {
    val marker = markerRef.get()
    if (parser.typeParser.parseOptionalTypeArgumentListInExpression()) {
      // Type arguments that are not followed by `(` or a template get their own
      // EXPRESSION_WITH_TYPE_ARGUMENTS node, and a preceding marker is stored so that later parts
      // wrap it. Otherwise they stay inside the current marker.
      if (!isInExtendsOrImplementsList &&
          builder.tokenType !== JSTokenTypes.LPAR &&
          builder.tokenType !== JSTokenTypes.BACKQUOTE) {
        marker.done(JSElementTypes.EXPRESSION_WITH_TYPE_ARGUMENTS)
        markerRef.set(marker.precede())
      }
      return true
    }
    // A line break before `!` keeps it out of this expression, so a `!` on the next line is not
    // read as a non-null assertion.
    if (builder.tokenType === JSTokenTypes.EXCL && !JavaScriptParserBase.hasLineTerminatorBefore(builder)) {
      builder.advanceLexer()
      marker.done(JSElementTypes.NOT_NULL_EXPRESSION)
      markerRef.set(marker.precede())
      return true
    }
    return false
  }

  override val newExpressionElementType: IElementType
    get() = JSElementTypes.TYPESCRIPT_NEW_EXPRESSION

  override fun getCurrentBinarySignPriority(allowIn: Boolean, advance: Boolean): Int {
    val tokenType = builder.tokenType
    if (tokenType === JSTokenTypes.AS_KEYWORD || tokenType === JSTokenTypes.SATISFIES_KEYWORD) {
      // A line break before `as` or `satisfies` means it is not a binary operator here (-1). Other
      // signs go first to collapseGtAndGetPriority, and a positive result from it wins over the
      // superclass.
      if (JavaScriptParserBase.hasLineTerminatorBefore(builder)) return -1
      if (advance) {
        builder.advanceLexer()
      }
      return 6
    }
    val x = ES6ExpressionParser.collapseGtAndGetPriority(advance, builder)
    if (x > 0) return x
    return super.getCurrentBinarySignPriority(allowIn, advance)
  }

  override fun isFunctionPropertyStart(builder: PsiBuilder): Boolean {
    if (JSKeywordSets.PROPERTY_NAMES.contains(builder.tokenType) && builder.lookAhead(1) === JSTokenTypes.LT) {
      return true
    }
    return super.isFunctionPropertyStart(builder)
  }

  override val functionPropertyElementType: IElementType get() {
    return JSElementTypes.TYPESCRIPT_FUNCTION_PROPERTY
  }

  override fun parseTypeInEmbeddedTypeContext() {
    val root = builder.mark()
    parser.typeParser.parseTypeInGenericArgument()
    // Every token left after the type is consumed up to end of input, so the whole range ends up
    // inside EMBEDDED_EXPRESSION.
    while (!builder.eof()) builder.advanceLexer()
    root.done(JSElementTypes.EMBEDDED_EXPRESSION)
  }

  override fun isParenAfterReferenceSeparator(tokenType: IElementType?): Boolean {
    if (super.isParenAfterReferenceSeparator(tokenType)) return true
    if (tokenType === JSTokenTypes.LT) {
      return parser.typeParser.tryParseTypeArgumentList(true, false, true) && (builder.tokenType === JSTokenTypes.LPAR)
    }
    return false
  }
}
