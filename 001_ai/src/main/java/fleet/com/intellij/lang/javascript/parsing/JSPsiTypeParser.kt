/*
 * Parses type references into PSI markers: a primitive type keyword, or a dotted name built as
 * nested REFERENCE_EXPRESSION markers, optionally followed by a one-argument GENERIC_SIGNATURE
 * when isECMAL4() holds. parseQualifiedTypeName chains parseIdentifierPart, the separator loop and
 * the tail. One marker is passed along through a Ref, so overrides may replace it. The type
 * parameter and argument hooks accept without consuming anything, and parseTypeAliasType throws.
 */
package fleet.com.intellij.lang.javascript.parsing

import fleet.com.intellij.lang.PsiBuilder.Marker
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSKeywordSets
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.lang.javascript.JavaScriptParserBundle
import fleet.com.intellij.openapi.util.NlsContexts
import fleet.com.intellij.openapi.util.Ref
import fleet.com.intellij.psi.tree.IElementType

open class JSPsiTypeParser<P : JavaScriptParser>(parser: P) : JavaScriptParserBase<@UnsafeVariance P>(parser) {

  // types

  open fun parseQualifiedTypeName(): Boolean {
    return parseQualifiedTypeName(false)
  }

  /**
   * Never returns false: a missing name is reported as an error at the current token, which is
   * left unconsumed.
   */
  open fun parseType(): Boolean {
    val tokenType = builder.tokenType
    if (JSKeywordSets.PRIMITIVE_TYPES.contains(tokenType)) {
      builder.advanceLexer()
    }
    else if (!parseQualifiedTypeName()) {
      builder.error(getTypeNameExpectedMessage())
    }
    return true
  }

  /**
   * Without a colon, or when isECMAL4() is false, this returns false and consumes nothing.
   * Example: ': Foo?' consumes the colon, the name and the '?'.
   */
  open fun tryParseType(): Boolean {
    if (builder.tokenType === JSTokenTypes.COLON && isECMAL4()) {
      builder.advanceLexer()
      val b = parseType()
      if (b) {
        val tokenType = builder.tokenType
        if (tokenType === JSTokenTypes.QUEST || tokenType === JSTokenTypes.EXCL) {
          builder.advanceLexer()
        }
      }
      return b
    }
    else {
      return false
    }
  }
  open fun tryParseArrowFunctionReturnType(): Boolean {
    return tryParseType()
  }

  open fun tryParseFunctionReturnType(): Boolean {
    return tryParseType()
  }

  /**
   * These accept without consuming, so callers proceed as if no list were present.
   */
  open fun tryParseTypeParameterList(): Boolean {
    return true
  }

  open fun tryParseTypeArgumentList(revert: Boolean, allowNewLine: Boolean, isExpression: Boolean): Boolean {
    return true
  }

  fun parseQualifiedTypeName(allowStar: Boolean): Boolean {
    val expr: Marker? = parseIdentifierPart()
    if (expr == null) return false
    return parseQualifiedTypeNameRest(allowStar, expr)
  }

  /**
   * Opens the outer marker before the first name so later segments can wrap around it.
   */
  private fun parseIdentifierPart(): Marker? {
    if (!isIdentifierToken(builder.tokenType)) {
      return null
    }
    val expr = builder.mark()
    parser.buildTokenElement(JSElementTypes.REFERENCE_EXPRESSION)
    return expr
  }

  /**
   * Example 'a.b.c': the marker before 'a' closes over 'a.b', and a preceding marker closes over
   * 'a.b.c'. The tail drops the last preceding marker unless a generic signature follows.
   */
  fun parseQualifiedTypeNameRest(allowStar: Boolean, expr: Marker): Boolean {
    var expr = expr
    while (isAcceptableQualifierSeparator()) {
      val tokenType = builder.getTokenType()
      val separator = tokenType!!
      builder.advanceLexer()
      val ref = Ref.create(expr)
      val stop = parseAfterDotInQualifiedTypeNameRest(allowStar, ref, separator)
      expr = ref.get()!!
      if (stop) {
        break
      }
    }
    return parseQualifiedTypeNameTail(expr)
  }

  protected open fun isAcceptableQualifierSeparator(): Boolean {
    return builder.getTokenType() === JSTokenTypes.DOT
  }

  protected open fun parseAfterDotInQualifiedTypeNameRest(
    allowStar: Boolean,
    marker: Ref<Marker>,
    separator: IElementType,
  ): Boolean {
    val tokenType = builder.getTokenType()
    val expr = marker.get()
    // Each segment closes the current marker and opens a new one before it, so references nest
    // from the left.
    val stop: Boolean = parseAfterDotInQualifiedTypeNameRest(allowStar, tokenType, separator)
    expr.done(JSElementTypes.REFERENCE_EXPRESSION)
    marker.set(expr.precede())
    return stop
  }

  protected open fun parseAfterDotInQualifiedTypeNameRest(
    allowStar: Boolean,
    tokenType: IElementType?,
    separator: IElementType,
  ): Boolean {
    // A star segment ends the name only when allowStar is set; returning true stops the separator
    // loop.
    if (tokenType === JSTokenTypes.ANY_IDENTIFIER && allowStar) {
      builder.advanceLexer()
      return true
    }
    else if (tokenType === JSTokenTypes.IDENTIFIER || !parser.isIdentifierName(tokenType)) {
      checkMatches(
        builder,
        JSTokenTypes.IDENTIFIER,
        "javascript.parser.message.expected.name",
      )
    }
    else {
      builder.advanceLexer()
    }
    return false
  }

  protected open fun parseQualifiedTypeNameTail(expr: Marker): Boolean {
    // A '<' right after the name is reported as a missing dot but is still parsed as the
    // signature.
    if (isECMAL4() && (builder.tokenType === JSTokenTypes.LT || builder.tokenType === JSTokenTypes.GENERIC_SIGNATURE_START)) {
      if (builder.tokenType === JSTokenTypes.LT) {
        builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.dot"))
      }
      parseECMA4GenericSignature()
      expr.done(JSElementTypes.REFERENCE_EXPRESSION)
    }
    else {
      expr.drop()
    }
    return true
  }

  /**
   * Parses exactly one type argument, then expects '>'.
   */
  fun parseECMA4GenericSignature() {
    assert(builder.tokenType === JSTokenTypes.LT || builder.tokenType === JSTokenTypes.GENERIC_SIGNATURE_START)
    val genericTypeSignature: Marker = builder.mark()
    builder.advanceLexer()
    parseType()
    checkMatches(
      builder,
      JSTokenTypes.GT,
      "javascript.parser.message.expected.gt",
    )
    genericTypeSignature.done(JSElementTypes.GENERIC_SIGNATURE)
  }

  open fun parseTypeAliasType(): Boolean {
    throw UnsupportedOperationException("Not supported")
  }

  protected open fun getTypeNameExpectedMessage(): @NlsContexts.ParsingError String {
    return JavaScriptParserBundle.message("javascript.parser.message.expected.typename.or.*")
  }
}
