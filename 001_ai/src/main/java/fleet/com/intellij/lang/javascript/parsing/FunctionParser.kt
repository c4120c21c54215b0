/*
 * Builds PSI markers for function declarations, function expressions, arrow functions and their
 * parameter lists by reading tokens from the PsiBuilder it shares with the other sub-parsers
 * reached through parser. parseFunctionDeclaration and parseFunctionExpression open a marker and
 * parse attributes, then hand off to parseFunctionNoMarker. That method consumes the keyword and
 * an optional `*`, the name, the parameter list, a return type, and a body. Whether a body may or
 * must appear depends on the MethodEmptiness stored under methodsEmptinessKey in the builder's
 * user data. The generator flag kept by JSParsingContextUtil is set for one function and restored
 * once its marker is done.
 */
package fleet.com.intellij.lang.javascript.parsing

import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.lang.WhitespacesBinders
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSKeywordSets
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.lang.javascript.JavaScriptParserBundle
import fleet.com.intellij.lang.javascript.dialects.JSLanguageFeature
import fleet.com.intellij.openapi.util.Key
import fleet.com.intellij.psi.tree.IElementType

import java.util.EnumSet

/**
 * Parses JavaScript/TypeScript function declarations, function expressions,
 * parameter lists, arrow functions, and the associated syntax (generators,
 * default parameters, destructuring parameters, and rest parameters).
 *
 * This class is generic over the concrete [JavaScriptParser] kind it is bound
 * to; most members forward to the shared sub-parsers obtained from [parser].
 */
open class FunctionParser<T : JavaScriptParser>(parser: T) : JavaScriptParserBase<T>(parser) {

  /**
   * Read from methodsEmptinessKey by parseFunctionNoMarker; when the key holds no value a body is
   * parsed as required, so these constants only change behaviour when some caller has stored one.
   */
  enum class MethodEmptiness {
    /** Body must be absent (`;`); a `{` is reported as an error. */
    ALWAYS,

    /** Body may be absent or present. */
    POSSIBLY,
  }

  /**
   * PROPERTY never consumes a `function` keyword, only EXPRESSION tolerates a missing name, and
   * only SOURCE_ELEMENT produces functionDeclarationElementType.
   */
  enum class Context {
    /** A free-standing function expression. */
    EXPRESSION,

    /** A function declaration at source-element (statement) level. */
    SOURCE_ELEMENT,

    /** The member of an object literal or class. */
    PROPERTY,
  }

  /**
   * Parses a function expression beginning at the current position, treating it as an
   * [expression][Context.EXPRESSION].
   *
   * @return `true` if the function expression was parsed without errors
   */
  fun parseFunctionExpression(): Boolean {
    // Opened before the attributes so the attribute list ends up as a child of the finished
    // function element.
    val marker = builder.mark()
    parseFunctionExpressionAttributeList()
    return parseFunctionNoMarker(Context.EXPRESSION, marker)
  }

  /**
   * Returns `true` if the current token begins a function declaration (`function` here).
   * Subclasses may override to recognize additional shapes.
   */
  open fun isFunctionDeclarationStart(): Boolean {
    return builder.tokenType === JSTokenTypes.FUNCTION_KEYWORD
  }

  /**
   * Parses a [function declaration][Context.SOURCE_ELEMENT] beginning at the current position,
   * restoring the previous method emptiness afterwards.
   */
  fun parseFunctionDeclaration() {
    // Saved and put back in the finally block, so the caller sees its own emptiness value after
    // this declaration, even if parsing throws.
    val prevMethodEmptiness = builder.getUserData(methodsEmptinessKey)
    try {
      val marker = builder.mark()
      parseAttributesList()
      parseFunctionNoMarker(Context.SOURCE_ELEMENT, marker)
    }
    finally {
      builder.putUserData(methodsEmptinessKey, prevMethodEmptiness)
    }
  }

  /** Parses an optional attribute list that may precede a function expression. */
  open fun parseFunctionExpressionAttributeList() {
    parseAttributesList()
  }

  /**
   * Always completes functionMarker; returns false if the name is missing outside an expression,
   * the parameter list had errors, or a parsed body failed. Example: `function* gen(a) {}` as
   * SOURCE_ELEMENT with no emptiness set consumes `function`, `*`, `gen`, `(a)` and the body, and
   * ends as FUNCTION_DECLARATION.
   */
  open fun parseFunctionNoMarker(context: Context, functionMarker: PsiBuilder.Marker): Boolean {
    // Stays true unless `function` is consumed below; this lets property-name keywords serve as
    // method names and lets `=>` follow the parameters.
    var functionKeywordWasOmitted = true
    var parsedWithoutErrors = true
    var isGeneratorContext = false
    if (builder.tokenType === JSTokenTypes.FUNCTION_KEYWORD && context !== Context.PROPERTY) {
      builder.advanceLexer()
      functionKeywordWasOmitted = false
      // `*` is taken as a generator marker only in JS or TS dialects.
      if (builder.tokenType === JSTokenTypes.MULT && isJSorTS()) {
        builder.advanceLexer()
        isGeneratorContext = true
      }
    }
    // The outer generator state is saved and overwritten, so an enclosing generator's flag does
    // not apply inside a non-generator function.
    val wasGenerator = JSParsingContextUtil.isGeneratorContext(builder)
    JSParsingContextUtil.setIsGenerator(isGeneratorContext, builder)
    if (!parseFunctionName(functionKeywordWasOmitted, context)) {
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.function.name"))
      parsedWithoutErrors = false
    }
    // EXPRESSION and PROPERTY pass true, so a missing `(` there adds no empty parameter-list node;
    // SOURCE_ELEMENT gets one.
    parsedWithoutErrors = parsedWithoutErrors and !parseParameterList(context === Context.EXPRESSION || context === Context.PROPERTY).hasErrors
    parser.typeParser.tryParseFunctionReturnType()
    val methodEmptiness = builder.getUserData(methodsEmptinessKey)
    if (methodEmptiness == null) {
      // With no emptiness set, an arrow is skipped only for keyword-less functions, and the body
      // is then required.
      if (functionKeywordWasOmitted && JSTokenTypes.ARROWS.contains(builder.tokenType)) builder.advanceLexer()
      parsedWithoutErrors = parsedWithoutErrors and parser.statementParser.parseFunctionBody()
    }
    else if (methodEmptiness === MethodEmptiness.ALWAYS) {
      // function should have no body:
      if (builder.tokenType === JSTokenTypes.SEMICOLON) {
        builder.advanceLexer()
      }
      else if (builder.tokenType === JSTokenTypes.LBRACE) {
        val errorMessage = if (builder.getUserData(StatementParser.withinInterfaceKey) == null) {
          JavaScriptParserBundle.message("javascript.ambient.declaration.should.have.no.body")
        }
        else {
          JavaScriptParserBundle.message("interface.function.declaration.should.have.no.body")
        }
        parsedWithoutErrors = false
        builder.error(errorMessage)
      }
    }
    else if (methodEmptiness === MethodEmptiness.POSSIBLY) {
      // body is optional:
      if (functionKeywordWasOmitted && JSTokenTypes.ARROWS.contains(builder.tokenType)) {
        builder.advanceLexer()
        parsedWithoutErrors = parsedWithoutErrors and parser.statementParser.parseFunctionBody()
      }
      else if (builder.tokenType === JSTokenTypes.SEMICOLON) {
        builder.advanceLexer()
      }
      else if (builder.tokenType === JSTokenTypes.LBRACE) {
        parsedWithoutErrors = parsedWithoutErrors and parser.statementParser.parseFunctionBody()
      }
    }
    functionMarker.done(if (context === Context.SOURCE_ELEMENT) this.functionDeclarationElementType else this.functionExpressionElementType)
    // The left binder pulls a preceding doc comment into the function element.
    functionMarker.setCustomEdgeTokenBinders(INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER)
    JSParsingContextUtil.setIsGenerator(wasGenerator, builder) // restore
    return parsedWithoutErrors
  }

  /**
   * @param functionKeywordWasOmitted must be `true` for ES6 methods
   */
  open fun parseFunctionName(functionKeywordWasOmitted: Boolean, context: Context): Boolean {
    // In E4X dialects get/set forms are tried first; true means the name is already consumed.
    if (parser.dialect.hasFeature(JSLanguageFeature.E4X)) {
      if (parseGetSetAndNameAfterFunctionKeyword(context)) return true
    }
    val tokenType = builder.tokenType
    // Fails when the token is not an identifier, unless the keyword was omitted and the token is a
    // property-name keyword. So `function if()` is rejected, but the method `if()` is accepted.
    // For an anonymous `function () {}` nothing is consumed, and EXPRESSION still succeeds.
    if (!isIdentifierToken(tokenType) &&
        (!functionKeywordWasOmitted || !JSKeywordSets.PROPERTY_NAMES.contains(tokenType))
    ) {
      return context === Context.EXPRESSION
    }
    parseFunctionIdentifier()
    return true
  }

  /**
   * Only outside EXPRESSION: if a property-name keyword follows get/set, only the get/set token is
   * skipped and false is returned so the caller reads the name. In PROPERTY with another
   * property-name start, both get/set and the name are consumed and true is returned. Otherwise
   * nothing is consumed.
   */
  protected fun parseGetSetAndNameAfterFunctionKeyword(context: Context): Boolean {
    val firstToken = builder.tokenType
    if (JSTokenTypes.GET_SET.contains(firstToken) && context !== Context.EXPRESSION) {
      val lookAhead = builder.lookAhead(1)
      if (JSKeywordSets.PROPERTY_NAMES.contains(lookAhead)) {
        builder.advanceLexer()
      }
      else if (context === Context.PROPERTY && parser.expressionParser.isPropertyNameStart(lookAhead)) {
        builder.advanceLexer()
        parser.expressionParser.parsePropertyName()
        return true
      }
    }
    return false
  }

  /**
   * Keyword names go through advancePropertyName; any other token is just advanced.
   */
  open fun parseFunctionIdentifier() {
    val tokenType = builder.tokenType
    if (JSKeywordSets.PROPERTY_NAMES.contains(tokenType)) {
      parser.expressionParser.advancePropertyName(tokenType)
    }
    else {
      builder.advanceLexer()
    }
  }

  open val functionDeclarationElementType: IElementType
    get() = JSElementTypes.FUNCTION_DECLARATION

  /**
   * Parses an optional attribute list that may precede a function declaration or
   * expression.
   *
   * @return always `true` here
   */
  open fun parseAttributesList(): Boolean {
    // Done even when empty, so every function parsed through these paths carries an attribute-list
    // child; at most one of export/get/set is consumed.
    val mark = builder.mark()
    val type = builder.tokenType
    if (type === JSTokenTypes.EXPORT_KEYWORD || type === JSTokenTypes.GET_KEYWORD || type === JSTokenTypes.SET_KEYWORD) {
      builder.advanceLexer()
    }
    mark.done(this.attributeListElementType)
    return true
  }

  open val attributeListElementType: IElementType
    get() = JSElementTypes.ATTRIBUTE_LIST

  fun parseES7Decorators() {
    // Precondition: the current token is `@`. Each consecutive `@` yields one decorator, e.g.
    // `@a.b(1) @c` gives two; indexers are excluded from the expression.
    StatementParser.LOG.assertTrue(builder.tokenType === JSTokenTypes.AT)
    while (builder.tokenType === JSTokenTypes.AT) {
      val attribute = builder.mark()
      builder.advanceLexer()
      val expressionParser = parser.expressionParser
      val set = EnumSet.of(ExpressionParser.ParseLeftHandSideExpressionOptions.DISALLOW_INDEXER)
      expressionParser.parseLeftHandSideExpression(set)
      attribute.done(JSElementTypes.ES6_DECORATOR)
    }
  }

  fun tryParseES7Decorators(): Boolean {
    // Reports that `@` was seen even when decorators are unsupported and nothing is consumed.
    val hadAnnotation = builder.tokenType === JSTokenTypes.AT
    if (hadAnnotation && hasSupportDecorators()) {
      parseES7Decorators()
    }
    return hadAnnotation
  }

  /**
   * Returning false here means the base parser never consumes decorators, on functions or on
   * parameters.
   */
  open fun hasSupportDecorators(): Boolean {
    return false
  }

  fun parseParameterList(funExpr: Boolean): JSParseResult {
    // Type parameters are parsed first; their failure makes the whole list unacceptable.
    if (!parser.typeParser.tryParseTypeParameterList()) {
      return JSParseResult.UNACCEPTABLE
    }
    if (builder.tokenType !== JSTokenTypes.LPAR) {
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.lparen"))
      // Outside function expressions an empty parameter-list node is still produced, so
      // declarations keep the same tree shape.
      if (!funExpr) {
        val marker = builder.mark()
        marker.done(this.parameterListElementType)
      }
      return JSParseResult.UNACCEPTABLE
    }

    val parameterList = builder.mark() // parse param list
    builder.advanceLexer()

    var hasErrors = false
    var first = true
    // At end of input the first pass reports a bad parameter and the second fails the comma check
    // and breaks, so the loop always stops.
    while (builder.tokenType !== JSTokenTypes.RPAR) {
      if (first) {
        first = false
      }
      else {
        if (builder.tokenType !== JSTokenTypes.COMMA) {
          builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.comma.or.rparen"))
          hasErrors = true
          break
        }
        builder.advanceLexer() // ,
        // When trailing commas are not allowed, `(a,)` goes on to parse a parameter at `)`, which
        // reports an error before the loop exits.
        if (builder.tokenType === JSTokenTypes.RPAR && this.allowLastCommaInParameterAndArgumentList()) break
      }
      val parameter = builder.mark() // parse parameter
      this.parseParameterAttributeList()
      // A rest `...` is consumed inside the parameter marker.
      if (builder.tokenType === JSTokenTypes.DOT_DOT_DOT) {
        builder.advanceLexer()
      }
      else if (builder.tokenType === JSTokenTypes.DOT || builder.tokenType === JSTokenTypes.DOT_DOT) {
        // report and skip stray dots
        builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.parameter.name"))
        while (builder.tokenType === JSTokenTypes.DOT || builder.tokenType === JSTokenTypes.DOT_DOT) {
          builder.advanceLexer()
        }
        hasErrors = true
      }
      // Non-short-circuit `or` keeps earlier errors while still parsing this parameter.
      hasErrors = hasErrors or !parseSingleParameter(parameter)
    }

    // After a break on a missing comma, the list is closed without consuming `)`.
    if (builder.tokenType === JSTokenTypes.RPAR) {
      builder.advanceLexer()
    }

    parameterList.done(this.parameterListElementType)

    return JSParseResult.acceptable(hasErrors, null)
  }

  /**
   * The marker is completed with the result's element type, or dropped when the result carries
   * none.
   */
  open fun parseSingleParameter(parameter: PsiBuilder.Marker): Boolean {
    val result = doParseSingleParameter()
    val elementType = result.elementType
    if (elementType != null) {
      parameter.done(elementType)
    }
    else {
      parameter.drop()
    }
    return !result.hasErrors
  }

  /**
   * Three cases: a plain name with optional mark, type and `= default`; a destructuring pattern
   * whose element type comes from the expression parser; otherwise an error, after which a default
   * or a type is skipped and the result is unacceptable.
   */
  protected open fun doParseSingleParameter(): JSParseResult {
    var hasErrors = false
    val acceptResult: Boolean
    var elementType: IElementType? = this.parameterType
    val tokenType = builder.tokenType
    if (this.isParameterName(false, tokenType)) {
      builder.advanceLexer() // id
      this.parseParameterOptionalMark()
      parser.typeParser.tryParseType()

      if (builder.tokenType === JSTokenTypes.EQ) {
        builder.advanceLexer()
        // A failed default expression is reported, but the parameter is still accepted without
        // hasErrors.
        if (!parser.expressionParser.parseAssignmentExpression(true)) {
          builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
        }
      }
      acceptResult = true
    }
    else if (this.willParseDestructuringAssignment()) {
      elementType = parser.expressionParser.parseDestructuringElementNoMarker(this.parameterType, true, true)
      acceptResult = true
    }
    else {
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.formal.parameter.name"))
      hasErrors = true
      if (builder.tokenType === JSTokenTypes.EQ) {
        builder.advanceLexer()
        parser.expressionParser.parseAssignmentExpression(true)
      }
      else {
        parser.typeParser.tryParseType()
      }
      acceptResult = false
    }
    return if (acceptResult) JSParseResult.acceptable(hasErrors, elementType) else JSParseResult.UNACCEPTABLE
  }

  /**
   * With the flag set, keywords in IDENTIFIER_NAMES also count as names; doParseSingleParameter
   * passes false, isValidFirstParameterStart passes true.
   */
  protected open fun isParameterName(allowPropertyNameAsIdentifier: Boolean, tokenType: IElementType?): Boolean {
    return isIdentifierToken(tokenType) || allowPropertyNameAsIdentifier && JSKeywordSets.IDENTIFIER_NAMES.contains(tokenType)
  }

  open fun allowLastCommaInParameterAndArgumentList(): Boolean {
    return false
  }

  open val parameterType: IElementType
    get() = JSElementTypes.FORMAL_PARAMETER

  /**
   * No-op here; it runs after a parameter name and before its type.
   */
  open fun parseParameterOptionalMark() {
  }

  /**
   * Returns `true` when the current token starts a destructuring pattern (`[` or `{`),
   * except in ECMAScript 4.
   */
  fun willParseDestructuringAssignment(): Boolean {
    // Never true in ECMAScript 4.
    return !isECMAL4() && willParseDestructuringAssignment(builder.tokenType)
  }

  protected open fun parseParameterAttributeList() {
    // Parameter decorators get their own attribute-list marker, but only when decorators are
    // supported.
    if (this.hasSupportDecorators() && builder.tokenType === JSTokenTypes.AT) {
      val mark = builder.mark()
      tryParseES7Decorators()
      mark.done(this.attributeListElementType)
    }
  }

  fun parseArrowFunction(): Boolean {
    val marker = builder.mark()
    return this.parseArrowFunctionWithoutModifiers(marker)
  }

  protected open fun parseArrowFunctionWithoutModifiers(arrowFunction: PsiBuilder.Marker): Boolean {
    val firstToken = builder.tokenType
    // The `x => ...` form builds a parameter list and a single parameter around the one identifier
    // token.
    if (isIdentifierToken(firstToken) && JSTokenTypes.ARROWS.contains(builder.lookAhead(1))) {
      val parameterList = builder.mark()
      val parameter = builder.mark()
      builder.advanceLexer() // identifier

      parameter.done(this.parameterType)
      parameterList.done(this.parameterListElementType)
      parameterList.setCustomEdgeTokenBinders(INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER)
    }
    else {
      if (!JSArrowFunctionDetector.isArrowFunctionExpression(builder, this)) {
        // not an arrow function
        arrowFunction.rollbackTo()
        return false
      }
      parseParameterList(true)
      parser.typeParser.tryParseArrowFunctionReturnType()
    }
    val type = builder.tokenType
    if (JSTokenTypes.ARROWS.contains(type)) {
      builder.advanceLexer() // '=>'
      // A `{` starts a block body; anything else is parsed as an expression body.
      if (builder.tokenType !== JSTokenTypes.LBRACE) {
        this.parseArrowFunctionExpressionBody()
      }
      else parser.statementParser.parseBlock()
    }
    else {
      // A missing arrow is reported, but the marker is still completed and true is returned.
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.eqgt"))
    }
    arrowFunction.done(this.functionExpressionElementType)
    arrowFunction.setCustomEdgeTokenBinders(INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER)
    return true
  }

  private fun parseArrowFunctionExpressionBody() {
    val expressionBody = builder.mark()
    if (parser.expressionParser.parseAssignmentExpression(true)) {
      // no separate marker is kept for an expression body
      expressionBody.drop()
    }
    else {
      // On failure, rollbackTo undoes whatever the expression consumed, and the error is reported
      // at the original position.
      expressionBody.rollbackTo()
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.lbrace"))
    }
  }

  open fun isValidFirstParameterStart(next: IElementType?): Boolean {
    var next = next
    // `)`, `...`, or (outside ECMAScript 4) `[` or `{` can always start a parameter list.
    if (next === JSTokenTypes.RPAR ||
        next === JSTokenTypes.DOT_DOT_DOT ||
        !isECMAL4() && willParseDestructuringAssignment(next)
    ) {
      return true
    }
    val isParameterName = this.isParameterName(true, next)
    if (!isParameterName) {
      return false
    }
    // The token after next is read at offset 2, or offset 3 after `async function`, which also
    // updates next. Example: `function (` ahead gives LPAR, so false; `function,` gives a comma,
    // so true and the keyword is treated as a name.
    var lookaheadSteps = 2
    if (next === JSTokenTypes.CLASS_KEYWORD ||
        next === JSTokenTypes.FUNCTION_KEYWORD ||
        next === JSTokenTypes.ASYNC_KEYWORD && builder.lookAhead(lookaheadSteps++)
          .also { next = it } === JSTokenTypes.FUNCTION_KEYWORD
    ) {
      // a class or (async) function keyword followed by a name or body is not a parameter
      val lookAhead = builder.lookAhead(lookaheadSteps)
      if (isIdentifierToken(lookAhead)) {
        return false
      }
      return if (next === JSTokenTypes.FUNCTION_KEYWORD) {
        lookAhead !== JSTokenTypes.LPAR && lookAhead !== JSTokenTypes.MULT
      }
      else {
        // For `class`, a following `{` means a class body, so the token is not a parameter.
        lookAhead !== JSTokenTypes.LBRACE
      }
    }
    return true
  }

  /** Returns whether `expr: Type` casts are permitted. */
  open fun supportsColonTypeCast(): Boolean {
    return false
  }

  open val parameterListElementType: IElementType
    get() = JSElementTypes.PARAMETER_LIST

  protected open val functionExpressionElementType: IElementType
    get() = JSElementTypes.FUNCTION_EXPRESSION

  /**
   * Parses a parameter list, return type annotation, and function body, then completes
   * [marker] with [elementType].
   */
  fun parseParameterListAndBody(marker: PsiBuilder.Marker, elementType: IElementType): Boolean {
    // The result is true if any step succeeds: parameters without errors, a parsed return type, or
    // a successful body. Passing false keeps an empty parameter-list node when `(` is missing.
    var lexerAdvanced = !parser.functionParser.parseParameterList(false).hasErrors
    lexerAdvanced = lexerAdvanced or parser.typeParser.tryParseFunctionReturnType()
    lexerAdvanced = lexerAdvanced or parser.statementParser.parseFunctionBody()
    marker.done(elementType)
    marker.setCustomEdgeTokenBinders(INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER)
    return lexerAdvanced
  }

  companion object {
    /**
     * Stored in the builder's user data; an absent value makes parseFunctionNoMarker require a
     * body.
     */
    @JvmField
    val methodsEmptinessKey: Key<MethodEmptiness> = Key.create("methodsEmptinessKey")

    @JvmStatic
    fun willParseDestructuringAssignment(tokenType: IElementType?): Boolean {
      // Only `[` and `{` start a destructuring pattern here.
      return tokenType === JSTokenTypes.LBRACKET || tokenType === JSTokenTypes.LBRACE
    }
  }
}
