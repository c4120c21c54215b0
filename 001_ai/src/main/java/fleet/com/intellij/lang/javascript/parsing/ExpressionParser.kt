/*
 * Parses JavaScript-family expressions into a marker tree by recursive descent. Control goes from
 * parseExpressionOptional down through assignment, conditional, binary, exponential, unary,
 * postfix and left-hand-side parsing, and ends at parsePrimaryExpression. Every level opens a
 * builder marker before its operand. It then either closes that marker with an element type, wraps
 * it through precede() once an operator or suffix follows, or drops it, so nodes nest in source
 * order. State shared across calls is the nestedObjectLiterals depth counter and builder user-data
 * keys that pass destructuring, pipe-topic and token-remapping settings down to nested calls. Open
 * hooks and element-type properties let subclasses add syntax inside the shared loops.
 */
package fleet.com.intellij.lang.javascript.parsing

import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.lang.WhitespacesBinders
import fleet.com.intellij.lang.javascript.DialectOptionHolder
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSKeywordSets
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.lang.javascript.JavaScriptParserBundle
import fleet.com.intellij.lang.javascript.dialects.JSLanguageFeature
import fleet.com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructure
import fleet.com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructureLeaf
import fleet.com.intellij.lang.javascript.parsing.modifiers.JSOneOfModifiersStructure
import fleet.com.intellij.lang.javascript.parsing.modifiers.JSOrderedModifiersStructure
import fleet.com.intellij.openapi.diagnostic.Logger
import fleet.com.intellij.openapi.util.Key
import fleet.com.intellij.openapi.util.Ref
import fleet.com.intellij.openapi.util.text.StringUtil
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.util.containers.Stack

import java.util.ArrayDeque
import java.util.Deque
import java.util.EnumSet

import kotlin.jvm.JvmField
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

/**
 * Subclasses can extend this grammar by overriding its open members. The base hooks
 * parseSpecialReference, parseAfterReferenceQualifierSeparator and
 * parseDialectSpecificMemberExpressionPart return false, so by default they add nothing.
 */
open class ExpressionParser<T : JavaScriptParser>(parser: T) : JavaScriptParserBase<T>(parser) {
  /**
   * Number of object literals currently being parsed, including skipped ones.
   * parseObjectLiteralExpression compares it with MAX_TREE_DEPTH to stop building deeper subtrees.
   */
  private var nestedObjectLiterals = 0
  /**
   * Returned by getSafeAccessOperator. When the separator just consumed in
   * parseLeftHandSideExpression is this token, a call or an index may follow the separator
   * directly.
   */
  private var safeAccessOperator: IElementType? = null

  /**
   * Chooses a branch by the current token only. It returns true when a primary construct was
   * consumed, even one carrying an error, and false when the token cannot start one.
   * parseLeftHandSideExpression then drops its marker and reports failure upward.
   */
  open fun parsePrimaryExpression(): Boolean {
    val firstToken = builder.tokenType

    val parsed = when {
      firstToken === JSTokenTypes.THIS_KEYWORD -> {
        parser.buildTokenElement(JSElementTypes.THIS_EXPRESSION)
        true
      }
      firstToken === JSTokenTypes.SUPER_KEYWORD -> {
        parser.buildTokenElement(JSElementTypes.SUPER_EXPRESSION)
        true
      }
      // A class expression gets an empty attribute-list node before the class body, so its tree
      // has the same shape as a class preceded by decorators (see the AT branch below).
      builder.tokenType === JSTokenTypes.CLASS_KEYWORD && isJSorTS -> {
        val classMarker = builder.mark()
        val modifierList = builder.mark()
        modifierList.done(parser.functionParser.attributeListElementType)
        parser.statementParser.parseClassNoMarker(classMarker, true, true)
        true
      }
      // The token text is compared case-insensitively with one fixed identifier. A match builds
      // OUTER_LANGUAGE_ELEMENT_EXPRESSION; any other text builds a plain name reference.
      isIdentifierToken(firstToken) || firstToken === JSTokenTypes.ANY_IDENTIFIER -> {
        val start = builder.mark()
        val tt = tokenCharSequence
        val elementType = if (StringUtil.equalsIgnoreCase(
            "jbIdentifier6b52cc4b",
            tt
          )
        ) JSElementTypes.OUTER_LANGUAGE_ELEMENT_EXPRESSION else nameReferenceElementType
        parser.buildTokenElement(elementType)
        // proceedWithNamespaceReference drops `start` unless an E4X `::` follows. In the true case
        // `start` was closed as the namespace part, so an extra reference is wrapped around it.
        // For example `ns::foo` becomes a reference whose first child is the namespace reference
        // `ns::`.
        if (proceedWithNamespaceReference(start, true)) {
          start.precede().done(nameReferenceElementType)
        }
        true
      }

      firstToken === JSTokenTypes.NUMERIC_LITERAL ||
      firstToken === JSTokenTypes.STRING_LITERAL ||
      firstToken === JSTokenTypes.REGEXP_LITERAL ||
      firstToken === JSTokenTypes.NULL_KEYWORD ||
      firstToken === JSTokenTypes.UNDEFINED_KEYWORD ||
      firstToken === JSTokenTypes.FALSE_KEYWORD ||
      firstToken === JSTokenTypes.TRUE_KEYWORD -> {
        // The literal is validated before buildTokenElement because validateLiteral reads the
        // current token text. The error is attached after the literal node.
        val errorMessage = validateLiteral()
        parser.buildTokenElement(JSElementTypes.LITERAL_EXPRESSION)
        if (errorMessage != null) {
          builder.error(errorMessage)
        }
        true
      }
      firstToken === JSTokenTypes.LPAR -> {
        parseParenthesizedExpression()
        true
      }
      firstToken === JSTokenTypes.LBRACKET -> {
        parseArrayLiteralExpression(true, false)
        true
      }
      firstToken === JSTokenTypes.LBRACE -> {
        parseObjectLiteralExpression(false)
        true
      }

      firstToken === JSTokenTypes.FUNCTION_KEYWORD -> {
        parser.functionParser.parseFunctionExpression()
        true
      }

      JSTokenTypes.ACCESS_MODIFIERS.contains(firstToken) -> { // access modifier as a namespace qualifier, e.g. private::name
        val nameMarker = builder.mark()
        builder.advanceLexer()
        // Only `modifier::name` counts as an expression. Without `::` the marker is dropped and
        // false is returned.
        if (JSTokenTypes.COLON_COLON === builder.tokenType) {
          builder.advanceLexer()
          if (isIdentifierToken(builder.tokenType)) {
            builder.advanceLexer()
          }
          nameMarker.done(nameReferenceElementType)
          true
        }
        else {
          nameMarker.drop()
          false
        }
      }

      parser.xmlParser.isXmlTagStart(firstToken) -> {
        // Each top-level XML tag in an expression starts with its own empty Stack.
        parser.xmlParser.parseTag(Stack())
        true
      }

      // Handles `@dec class {}`: the decorators are collected into an attribute list inside the
      // class marker. If no class follows, the marker is dropped and an error is reported. True is
      // still returned because the decorators were consumed.
      firstToken === JSTokenTypes.AT -> {
        val attrReferenceStartMarker = builder.mark()
        val modifierList = builder.mark()
        parser.functionParser.parseES7Decorators()
        modifierList.done(parser.functionParser.attributeListElementType)
        if (builder.tokenType === JSTokenTypes.CLASS_KEYWORD) {
          parser.statementParser.parseClassNoMarker(attrReferenceStartMarker, true, true)
        }
        else {
          attrReferenceStartMarker.drop()
          builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.class"))
        }
        true
      }

      /*
      * treat int/uint as an identifier in expression context
      */
      firstToken === JSTokenTypes.INT_KEYWORD ||
      firstToken === JSTokenTypes.UINT_KEYWORD -> {
        val nameMarker = builder.mark()
        builder.advanceLexer()
        nameMarker.done(nameReferenceElementType)
        true
      }

      // The result of parseStringTemplate is passed through, so an unterminated template that
      // holds no parts yields false.
      firstToken === JSTokenTypes.BACKQUOTE -> parseStringTemplate()
      else -> false
    }
    return parsed
  }

  /**
   * Parses `yield`, `yield*` and a bare `yield` without an operand. The operand is skipped when a
   * line break follows the keyword, so in `yield\nx` the `x` starts a new statement and the
   * YIELD_EXPRESSION covers only the keyword.
   */
  private fun parseYieldExpression() {
    LOG.assertTrue(
      builder.tokenType === JSTokenTypes.YIELD_KEYWORD
    )
    val marker = builder.mark()
    builder.advanceLexer()

    if (!hasLineTerminatorBefore(
        builder
      )
    ) {
      if (builder.tokenType === JSTokenTypes.MULT) {
        builder.advanceLexer()
      }

      parseAssignmentExpression(true)
    }
    marker.done(JSElementTypes.YIELD_EXPRESSION)
  }


  /**
   * Walks the tokens between backquotes. For `` `a${b}` `` these are BACKQUOTE,
   * STRING_TEMPLATE_PART, DOLLAR, LBRACE, b, RBRACE and BACKQUOTE. Each unexpected token is
   * reported and consumed, so the loop always makes progress. At end of input the node is closed
   * with an error, and the result tells whether any part was seen. A normally closed template
   * returns true.
   */
  protected open fun parseStringTemplate(): Boolean {
    LOG.assertTrue(builder.tokenType === JSTokenTypes.BACKQUOTE)
    var parsedSomething = false
    val stringTemplate = builder.mark()
    builder.advanceLexer() // `
    while (builder.tokenType !== JSTokenTypes.BACKQUOTE) {
      if (builder.eof()) {
        builder.error(JavaScriptParserBundle.message("javascript.parser.message.missing.back.quote"))
        stringTemplate.done(JSElementTypes.STRING_TEMPLATE_EXPRESSION)
        return parsedSomething
      }
      if (builder.tokenType === JSTokenTypes.STRING_TEMPLATE_PART) {
        builder.advanceLexer()
      }
      else if (builder.tokenType === JSTokenTypes.DOLLAR) {
        // A DOLLAR not followed by `{` is consumed as plain template text.
        builder.advanceLexer()
        if (builder.tokenType === JSTokenTypes.LBRACE) {
          builder.advanceLexer() // {
          parseExpression()
          checkMatches(builder, JSTokenTypes.RBRACE, "javascript.parser.message.expected.rbrace")
        }
      }
      else {
        builder.error(JavaScriptParserBundle.message("javascript.parser.message.missing.back.quote"))
        builder.advanceLexer()
      }
      parsedSomething = true
    }

    checkMatches(builder, JSTokenTypes.BACKQUOTE, "javascript.parser.message.missing.back.quote")
    stringTemplate.done(JSElementTypes.STRING_TEMPLATE_EXPRESSION)
    return true
  }

  /**
   * Only string literals are checked. The result is a bundle message for an unclosed string, or
   * null.
   */
  fun validateLiteral(): String? {
    val ttype = builder.tokenType

    if (ttype === JSTokenTypes.STRING_LITERAL) {
      return validateLiteralText(checkNotNull(tokenCharSequence))
    }
    return null
  }

  /**
   * `{a}` and `{a = 1}` become DESTRUCTURING_SHORTHANDED_PROPERTY because the identifier is not
   * followed by `:`. Every other form is `name: target`, where the target must be another pattern
   * or an identifier.
   */
  protected open fun parseDestructuringProperty() {
    val nameToken = builder.tokenType
    val property = builder.mark()
    if (isIdentifierToken(nameToken) &&
        builder.lookAhead(1) !== JSTokenTypes.COLON
    ) {
      parseDestructuringElement()
      property.done(JSElementTypes.DESTRUCTURING_SHORTHANDED_PROPERTY)
      return
    }
    // parsePropertyName has already reported the error without consuming anything. One token is
    // consumed here so the enclosing object loop cannot stall.
    if (!parsePropertyName()) {
      builder.advanceLexer()
      property.done(JSElementTypes.DESTRUCTURING_PROPERTY)
      return
    }
    checkMatches(builder, JSTokenTypes.COLON, "javascript.parser.message.expected.colon")

    val tt = builder.tokenType

    if ((tt === JSTokenTypes.LBRACE) || (tt === JSTokenTypes.LBRACKET) || isIdentifierToken(tt)) {
      parseDestructuringElement()
    }
    else {
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.identifier.lbrace.or.lbracket"))
    }
    property.done(JSElementTypes.DESTRUCTURING_PROPERTY)
  }

  /**
   * Opens the marker and lets the NoMarker overload decide which element type closes it.
   */
  fun parseDestructuringElement(varType: IElementType, parseType: Boolean, isOuterParameterElement: Boolean) {
    val marker = builder.mark()
    val elementType = parseDestructuringElementNoMarker(varType, parseType, isOuterParameterElement)
    marker.done(elementType)
  }

  /**
   * Stores varType for nested single-name bindings and restores the previous value in finally.
   * Outer callers still see their own type after this call returns, even when it ends with an
   * exception.
   */
  fun parseDestructuringElementNoMarker(varType: IElementType, parseType: Boolean, isOuterParameterElement: Boolean): IElementType {
    val savedDestructuringVarType = builder.getUserData(DESTRUCTURING_VAR_TYPE)
    try {
      builder.putUserData(DESTRUCTURING_VAR_TYPE, varType)
      return parseDestructuringElementNoMarker(parseType, isOuterParameterElement)
    } finally {
      builder.putUserData(DESTRUCTURING_VAR_TYPE, savedDestructuringVarType)
    }
  }

  protected open fun parseDestructuringArrayElement() {
    parseDestructuringElement()
  }

  /**
   * Inherits whatever DESTRUCTURING_VAR_TYPE an enclosing call set. A single-name binding without
   * that key set fails in checkNotNull.
   */
  private fun parseDestructuringElement() {
    val marker = builder.mark()
    marker.done(parseDestructuringElementNoMarker(false, false))
  }

  /**
   * Parses, in order: the target, then a `?` mark for outer parameters, then a type annotation,
   * then a default `= value`. A plain name takes the element type stored in
   * DESTRUCTURING_VAR_TYPE. A nested pattern becomes DESTRUCTURING_PARAMETER when it is an outer
   * parameter and DESTRUCTURING_ELEMENT otherwise. For example, the parameter `{x} = {}` yields
   * DESTRUCTURING_PARAMETER.
   */
  protected fun parseDestructuringElementNoMarker(parseType: Boolean, isOuterParameterElement: Boolean): IElementType {
    val firstToken = builder.tokenType

    var isSingleNameBinding = false
    if (isIdentifierToken(firstToken)) {
      // Simple variable
      isSingleNameBinding = true
      builder.advanceLexer()
    }
    else if (JSTokenTypes.LBRACE === firstToken) {
      parseObjectLiteralExpression(true)
    }
    else if (JSTokenTypes.LBRACKET === firstToken) {
      parseArrayLiteralExpression(true, true)
    } else {
      // The unexpected token is consumed before the error is reported, so callers that loop over
      // elements still advance.
      builder.advanceLexer()
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.identifier"))
    }
    if (isOuterParameterElement) {
      parser.functionParser.parseParameterOptionalMark()
    }
    if (parseType) {
      parser.typeParser.tryParseType()
    }
    if (builder.tokenType === JSTokenTypes.EQ) {
      builder.advanceLexer()
      parseAssignmentExpression(true)
    }

    val elementType = if (isSingleNameBinding) {
      checkNotNull(builder.getUserData(DESTRUCTURING_VAR_TYPE))
    }
    else if (isOuterParameterElement) {
      JSElementTypes.DESTRUCTURING_PARAMETER
    }
    else {
      JSElementTypes.DESTRUCTURING_ELEMENT
    }

    return elementType
  }

  /**
   * Parses properties separated by commas until `}`, end of input, or a token that cannot start a
   * property. The same loop builds DESTRUCTURING_OBJECT or OBJECT_LITERAL_EXPRESSION, depending on
   * isDestructuring.
   */
  protected fun parseObjectLiteralExpression(isDestructuring: Boolean) {
    LOG.assertTrue(builder.tokenType === JSTokenTypes.LBRACE)
    // Past MAX_TREE_DEPTH only the `{` is consumed, no node is built and the counter is not
    // decremented. The inner loop below consumes `}` tokens while the counter is still over the
    // limit, one decrement per brace.
    nestedObjectLiterals++
    if (nestedObjectLiterals > MAX_TREE_DEPTH) {
      // too deeply nested object literals: skip the subtree
      builder.advanceLexer()
      return
    }

    val expr = builder.mark()
    builder.advanceLexer()
    var tt = builder.tokenType
    while (tt != JSTokenTypes.RBRACE && tt != null) {
      // Under isECMAL4 a property may start with `(`. It always goes to parseProperty, even in
      // destructuring mode.
      if (tt === JSTokenTypes.LPAR && isECMAL4) {
        parseProperty()
      }
      else if (isPropertyStart(tt)) {
        if (isDestructuring) parseDestructuringProperty() else parseProperty()
      }
      else {
        builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.identifier.string.literal.or.numeric.literal"))
        break
      }
      while (nestedObjectLiterals > MAX_TREE_DEPTH && builder.tokenType === JSTokenTypes.RBRACE) {
        nestedObjectLiterals--
        builder.advanceLexer()
      }
      var wasCommaBefore = false
      if ((builder.tokenType.also { tt = it }) === JSTokenTypes.RBRACE) {
        break
      }
      else if (tt === JSTokenTypes.COMMA) {
        builder.advanceLexer()
        wasCommaBefore = true
      }
      else {
        builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.comma"))
        // A semicolon is reported as a missing comma but still consumed as a separator, so the
        // next property is parsed normally.
        if (tt === JSTokenTypes.SEMICOLON) {
          builder.advanceLexer()
          wasCommaBefore = true
        }
      }
      // a closing brace without a preceding comma means a property is missing
      if ((builder.tokenType.also { tt = it }) === JSTokenTypes.RBRACE && !wasCommaBefore) {
        builder.error(JavaScriptParserBundle.message("javascript.parser.property.expected"))
        continue
      }
      // Stops at end of input or at a token that cannot start a property. In `{a: 1, ;}` the loop
      // exits here and checkMatches reports the missing `}`.
      if (tt == null || !isPropertyStart(tt)) {
        break
      }
    }
    // The counter is decremented only on this normal exit path, which pairs with the increment on
    // entry.
    checkMatches(builder, JSTokenTypes.RBRACE, "javascript.parser.message.expected.rbrace")
    expr.done(if (isDestructuring) JSElementTypes.DESTRUCTURING_OBJECT else JSElementTypes.OBJECT_LITERAL_EXPRESSION)

    nestedObjectLiterals--
  }

  /**
   * Besides names and computed `[`, the tokens `...` (spread), `.` and `..` are also accepted as
   * the start of a property.
   */
  protected open fun isPropertyStart(tt: IElementType?): Boolean {
    return isPropertyNameStart(tt) || tt === JSTokenTypes.DOT || tt === JSTokenTypes.DOT_DOT || tt === JSTokenTypes.DOT_DOT_DOT
  }

  open fun isPropertyNameStart(tt: IElementType?): Boolean {
    return JSKeywordSets.PROPERTY_NAMES.contains(tt) || tt === JSTokenTypes.LBRACKET
  }

  /**
   * `[expr]` is wrapped in COMPUTED_NAME. A listed name token goes through advancePropertyName.
   * Any other token is reported without being consumed, and false is returned so the caller
   * decides how to advance.
   */
  fun parsePropertyName(): Boolean {
    val tokenType = builder.tokenType

    if (tokenType === JSTokenTypes.LBRACKET) {
      val computedPropertyMarker = builder.mark()
      builder.advanceLexer()

      parseAssignmentExpression(true)

      checkMatches(
        builder,
        JSTokenTypes.RBRACKET,
        "javascript.parser.message.expected.rbracket"
      )

      computedPropertyMarker.done(JSElementTypes.COMPUTED_NAME)
      return true
    }
    else if (JSKeywordSets.PROPERTY_NAMES.contains(tokenType)) {
      advancePropertyName(tokenType)
      return true
    }
    else {
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.property.name"))
      return false
    }
  }

  /**
   * Tokens in NON_IDENTIFIER_PROPERTY_NAMES are consumed as they are. All other name tokens go
   * through advanceIdentifier, which may remap them.
   */
  open fun advancePropertyName(tokenType: IElementType?) {
    if (!JSKeywordSets.NON_IDENTIFIER_PROPERTY_NAMES.contains(tokenType)) {
      advanceIdentifier(tokenType)
    }
    else {
      builder.advanceLexer()
    }
  }

  /**
   * A keyword used as a property name, as in `{if: 1}`, is remapped to IDENTIFIER in the tree, and
   * the remap is undone if the builder rolls back. Only PROHIBIT_TOKEN_REMAPPING set to true
   * suppresses this; null or false allow it.
   */
  private fun advanceIdentifier(currentTokenType: IElementType?) {
    val prohibit =
      builder.getUserData(PROHIBIT_TOKEN_REMAPPING) == true

    // names other than identifiers and private identifiers are remapped to IDENTIFIER
    if (!prohibit &&
        currentTokenType !== JSTokenTypes.IDENTIFIER &&
        currentTokenType !== JSTokenTypes.PRIVATE_IDENTIFIER
    ) {
      builder.remapCurrentTokenAndRestoreOnRollback(JSTokenTypes.IDENTIFIER)
    }

    builder.advanceLexer()
  }

  /**
   * The base parsePropertyNoMarker always returns true. The drop matters only for overrides that
   * return false to leave no node.
   */
  protected fun parseProperty() {
    val property = builder.mark()

    if (!parsePropertyNoMarker(property)) {
      property.drop()
    }
  }

  /**
   * Tries these forms in order: computed name, method or accessor, shorthand `a`, shorthand with
   * default `a = 1`, spread `...x`, and finally `name: value`. Method detection must come before
   * shorthand, so that `get x() {}` is not taken as a bare `get` reference.
   */
  protected open fun parsePropertyNoMarker(property: PsiBuilder.Marker): Boolean {
    val firstToken = builder.tokenType
    val secondToken = builder.lookAhead(1)

    if (firstToken === JSTokenTypes.LBRACKET) {
      val lexerAdvanced = parsePropertyName()
      assert(lexerAdvanced) { "must be advanced after LBRACKET" }

      // `[k]() {}` and `[k]<T>() {}` become function properties with the name already consumed, so
      // skipName is true. Anything else is `[k]: value`.
      if (builder.tokenType === JSTokenTypes.LPAR || builder.tokenType === JSTokenTypes.LT) {
        parseFunctionPropertyNoMarker(property, true)
      }
      else {
        parsePropertyInitializer(false)

        property.done(JSElementTypes.PROPERTY)
      }
      return true
    }
    else if (parseFunctionPropertyNoMarker(property, false)) {
      return true
    }
    else if (parser.isIdentifierName(firstToken) &&
             (secondToken === JSTokenTypes.COMMA || secondToken === JSTokenTypes.RBRACE || canBeIncompleteProperty(firstToken, secondToken))
    ) {
      val ref = builder.mark()
      builder.advanceLexer()
      ref.done(nameReferenceElementType)
      property.done(JSElementTypes.PROPERTY)
      return true
    }
    else if (parser.isIdentifierName(firstToken) && secondToken === JSTokenTypes.EQ) {
      // Default values in object destructuring
      val ref = builder.mark()
      builder.advanceLexer()
      ref.done(nameReferenceElementType)
      builder.advanceLexer()
      parseAssignmentExpression(true)
      property.done(JSElementTypes.PROPERTY)
      return true
    }
    else if (firstToken === JSTokenTypes.DOT_DOT_DOT) {
      builder.advanceLexer()
      parseAssignmentExpression(true)
      property.done(JSElementTypes.SPREAD_EXPRESSION)
      return true
    }

    // Validation must run before advancePropertyName, because validateLiteral inspects the current
    // token. Identifier names pass couldHaveComma, so the missing-colon message also suggests a
    // comma.
    if (JSKeywordSets.PROPERTY_NAMES.contains(firstToken)) {
      val errorMessage = validateLiteral()
      advancePropertyName(firstToken)
      if (errorMessage != null) {
        builder.error(errorMessage)
      }
    }
    else {
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.property.name"))
      builder.advanceLexer()
    }
    parsePropertyInitializer(JSKeywordSets.IDENTIFIER_NAMES.contains(firstToken))

    property.done(JSElementTypes.PROPERTY)

    // The left binder pulls a preceding doc comment into the property node.
    property.setCustomEdgeTokenBinders(INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER)
    return true
  }

  /**
   * Applies only when a line break follows the current token. In `{\n foo\n bar: 1}`, `foo`
   * becomes a shorthand reference property. The object loop then reports the missing comma and
   * goes on to parse `bar: 1`.
   */
  protected open fun canBeIncompleteProperty(firstToken: IElementType?, secondToken: IElementType?): Boolean {
    if (!hasLineTerminatorAfter(
        builder
      )
    ) return false
    // a property name at the end of a line, not followed by ':' or '='
    return isPropertyNameStart(firstToken) &&
           (secondToken !== JSTokenTypes.COLON && secondToken !== JSTokenTypes.EQ)
  }

  /**
   * When the colon is missing and the current token starts a new line, no value is parsed, so the
   * next line is not taken as this property's value. A missing colon on the same line is reported,
   * and the value is still parsed.
   */
  protected fun parsePropertyInitializer(couldHaveComma: Boolean) {
    if (!checkMatches(
        builder,
        JSTokenTypes.COLON,
        if (couldHaveComma) "javascript.parser.message.expected.colon.or.comma" else "javascript.parser.message.expected.colon"
      ) &&
        hasLineTerminatorBefore(
          builder
        )
    ) {
      return  // parse failure on incomplete input
    }

    // Property value
    if (!parseAssignmentExpression(true)) {
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
    }
  }

  /**
   * Kotlin `&&` binds tighter than `||`, so this reads as (listed name followed by `(`) or any
   * `[`.
   */
  open fun isFunctionPropertyStart(builder: PsiBuilder): Boolean {
    val firstToken = builder.tokenType

    return JSKeywordSets.PROPERTY_NAMES.contains(firstToken) &&
           builder.lookAhead(1) === JSTokenTypes.LPAR ||
           firstToken === JSTokenTypes.LBRACKET
  }

  /**
   * Parses the modifiers async, get/set and `*` in the order given by FUNCTION_PROPERTY_MODIFIERS,
   * then the name, then the parameter list and body. The parsing context is updated from the
   * modifiers only for the parameters and body, and restored afterwards so it does not reach later
   * properties. False is returned, with nothing consumed, when the tokens do not form a method.
   */
  protected fun parseFunctionPropertyNoMarker(property: PsiBuilder.Marker, skipName: Boolean): Boolean {
    var lexerAdvanced = false
    var modifiers: EnumSet<JSModifiersStructure.JSModifiersParseResult> =
      EnumSet.noneOf(JSModifiersStructure.JSModifiersParseResult::class.java)
    if (!skipName) {
      val startPredicate = ExpressionParserParseFunctionPropertyNoMarkerClosure(this)
      modifiers =
        parser.parseModifiers(
          FUNCTION_PROPERTY_MODIFIERS, true
        ) { token -> startPredicate.invoke(token) }
      lexerAdvanced = modifiers.contains(JSModifiersStructure.JSModifiersParseResult.LEXER_ADVANCED)
      if (!lexerAdvanced) {
        if (!isFunctionPropertyStart(builder)) {
          val tokenType =
            builder.tokenType
          // Fallback when parseModifiers consumed nothing: a modifier keyword that is directly
          // followed by a property name is parsed as an attribute list. Any other token means this
          // is not a function property.
          if (tokenType === JSTokenTypes.ASYNC_KEYWORD || tokenType === JSTokenTypes.GET_KEYWORD || tokenType === JSTokenTypes.SET_KEYWORD || tokenType === JSTokenTypes.MULT) {
            if (JSKeywordSets.PROPERTY_NAMES.contains(builder.lookAhead(1))) {
              parser.functionParser.parseFunctionExpressionAttributeList()
            }
            else {
              return false
            }
          }
          else {
            return false
          }
        }
      }
      // `or` on Boolean does not short-circuit, so parsePropertyName always runs even when
      // modifiers already advanced the lexer.
      lexerAdvanced = lexerAdvanced or parsePropertyName()
    }
    val savedContext = JSParsingContextUtil.saveAndUpdateParsingContext(modifiers, builder)
    // As above, `or` makes the parameter list and body parse run regardless of what was consumed
    // before it.
    lexerAdvanced = lexerAdvanced or parser.functionParser
      .parseParameterListAndBody(property, functionPropertyElementType)
    JSParsingContextUtil.restoreParsingContext(savedContext, builder)
    // If no step consumed anything, one token is forced so the caller's loop makes progress.
    if (!lexerAdvanced) {
      builder.advanceLexer()
    }
    return true
  }

  /**
   * Element type for method-style properties; subclasses may substitute their own.
   */
  protected open val functionPropertyElementType: IElementType
    get() = JSElementTypes.FUNCTION_PROPERTY

  /**
   * Each comma without an element before it becomes an EMPTY_EXPRESSION. For `[, a, , b]`: the
   * first comma makes a hole; `a` is parsed; the next comma is consumed by checkMatches; the comma
   * after it makes a hole; then `b` is parsed. With allowSkippingLeadingElements false, holes are
   * still built but reported.
   */
  private fun parseArrayLiteralExpression(allowSkippingLeadingElements: Boolean, isDestructuring: Boolean) {
    LOG.assertTrue(builder.tokenType === JSTokenTypes.LBRACKET)
    val marker = builder.mark()
    builder.advanceLexer()

    var commaExpected = false
    while (builder.tokenType !== JSTokenTypes.RBRACKET && !builder.eof()) {
      if (commaExpected) {
        checkMatches(
          builder,
          JSTokenTypes.COMMA,
          "javascript.parser.message.expected.comma"
        )
      }

      if (builder.tokenType === JSTokenTypes.COMMA) {
        if (!allowSkippingLeadingElements) {
          builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
        }

        while (builder.tokenType === JSTokenTypes.COMMA) {
          val emptyMark = builder.mark()
          emptyMark.done(JSElementTypes.EMPTY_EXPRESSION)
          builder.advanceLexer()
        }
      }

      commaExpected = false
      // A trailing comma as in `[a,]` leaves `]` here, so no element is parsed and the loop ends.
      if (builder.tokenType !== JSTokenTypes.RBRACKET) {
        if (isDestructuring) {
          parseDestructuringArrayElement()
        } else {
          // A failed element has already been reported. Breaking here leaves recovery to the
          // closing-bracket check.
          if (!parseArrayElement()) {
            break
          }
        }
        commaExpected = true
      }
    }

    checkMatches(builder, JSTokenTypes.RBRACKET, "javascript.parser.message.expected.rbracket")
    marker.done(if (isDestructuring) JSElementTypes.DESTRUCTURING_ARRAY else JSElementTypes.ARRAY_LITERAL_EXPRESSION)
  }

  /**
   * Parses one non-destructuring array element; subclasses can widen what an element may be.
   */
  protected open fun parseArrayElement(): Boolean {
    if (!parseAssignmentExpression(true)) {
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
      return false
    }
    return true
  }

  /**
   * The content is parsed with `in` allowed, even when the surrounding context forbids it.
   */
  open fun parseParenthesizedExpression() {
    LOG.assertTrue(builder.tokenType === JSTokenTypes.LPAR)
    val expr = builder.mark()
    builder.advanceLexer()
    if (!parseExpressionOptional(true)) {
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
    }
    checkMatches(
      builder,
      JSTokenTypes.RPAR,
      "javascript.parser.message.expected.rparen"
    )
    expr.done(JSElementTypes.PARENTHESIZED_EXPRESSION)
  }

  /**
   * First parses a head (pipe topic, `new`, prefix bind, `import(...)`, `import.x`, special
   * reference or primary). The loop then repeatedly closes `expr` around the head plus one suffix
   * and reopens it with precede(). For `a.b(c)[d]` this builds REFERENCE a.b, then CALL, then
   * INDEXED_PROPERTY_ACCESS, each wrapping the previous node.
   */
  fun parseLeftHandSideExpression(options: Set<ParseLeftHandSideExpressionOptions>): Boolean {
    var expr = builder.mark()
    var isNew: Boolean
    val type = builder.tokenType
    // `#` is a pipe topic only while ALLOW_PIPE_TOPICS is true, which is set during a pipe's right
    // operand. HAS_PIPE_TOPICS is then raised to record that a topic was used.
    if (type === JSTokenTypes.SHARP && builder.getUserData(ALLOW_PIPE_TOPICS) == true) {
      builder.advanceLexer()
      expr.done(JSElementTypes.EMPTY_EXPRESSION)
      expr = expr.precede()
      isNew = false
      builder.putUserData(HAS_PIPE_TOPICS, true)
    }
    else if (type === JSTokenTypes.NEW_KEYWORD) {
      // true means the callee was parsed and a following `(...)` belongs to the new expression.
      // false is returned for `new function...`, which has already closed its own node.
      isNew = parseNewExpression()
    }
    else if (type === JSTokenTypes.COLON_COLON && shouldParseBindExpressions()) {
      builder.advanceLexer()

      val set: Set<ParseLeftHandSideExpressionOptions> = EnumSet.of(ParseLeftHandSideExpressionOptions.ONLY_MEMBER_EXPRESSION)
      parseLeftHandSideExpression(set)

      expr.done(JSElementTypes.BIND_EXPRESSION)
      expr = expr.precede()
      isNew = false
    }
    else if (type === JSTokenTypes.IMPORT_KEYWORD && builder.lookAhead(1) === JSTokenTypes.LPAR) {
      parseImportCall(expr)
      expr = expr.precede()
      isNew = false
    }
    else if (type === JSTokenTypes.IMPORT_KEYWORD &&
             builder.lookAhead(1) === JSTokenTypes.DOT &&
             builder.lookAhead(2) === JSTokenTypes.IDENTIFIER
    ) {
      builder.advanceLexer()
      builder.advanceLexer()
      val text = tokenCharSequence
      // Names other than these three are reported, but a META_PROPERTY node is still built.
      if (!StringUtil.equals("meta", text) && !StringUtil.equals("defer", text) && !StringUtil.equals("source", text)) {
        builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.meta"))
      }
      builder.advanceLexer()
      expr.done(JSElementTypes.META_PROPERTY)
      expr = expr.precede()
      isNew = false
    }
    else {
      isNew = false
      if (parseSpecialReference()) {
        expr.done(nameReferenceElementType)
        expr = expr.precede()
      }
      else {
        if (!parsePrimaryExpression()) {
          expr.drop()
          return false
        }
      }
    }

    separators@ while (true) {
      var parsedSuccessfully = true
      var tt = builder.tokenType
      // Read on each iteration because the accessor is open and may differ between positions.
      val safeAccessOperator = getSafeAccessOperator()

      // `.` always separates qualifiers. `::` and `..` separate them only in E4X dialects without
      // bind expressions.
      if (isReferenceQualifierSeparator(tt)) {
        val separatorType = tt
        builder.advanceLexer()
        var hasAt = false
        // After a separator, `@` first goes to parseSpecialReference. If that hook declines, the
        // `@` is skipped. For `.@[` in E4X, the `[` is left for the next iteration's indexer
        // branch.
        if (builder.tokenType === JSTokenTypes.AT) {
          hasAt = true
          if (parseSpecialReference()) {
            expr.done(nameReferenceElementType)
            expr = expr.precede()
            continue@separators
          }
          builder.advanceLexer()
        }
        tt = builder.tokenType
        if (tt === JSTokenTypes.LBRACKET && hasAt && parser.dialect.hasE4XStandard()) {
          continue@separators
        }
        if (parseAfterReferenceQualifierSeparator(expr)) {
          expr = expr.precede()
          continue@separators
        }

        if (tt === JSTokenTypes.ANY_IDENTIFIER || parser.isIdentifierName(tt)) {
          val identifier = builder.mark()
          builder.advanceLexer()

          // `a.ns::b`: the name before `::` becomes a namespace reference, and
          // proceedWithNamespaceReference consumes the rest.
          if (builder.tokenType === JSTokenTypes.COLON_COLON) {
            identifier.done(nameReferenceElementType)
            val namespaceMarker = identifier.precede()
            proceedWithNamespaceReference(namespaceMarker, true)
          }
          else {
            identifier.drop()
          }
        }
        else if (separatorType != null && separatorType === safeAccessOperator && (
            isParenAfterReferenceSeparator(tt) || tt === JSTokenTypes.LBRACKET
          )
        ) {
          // a call or an index directly after the safe access operator is parsed on the next iteration
          continue@separators
        }
        else {
          builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.name"))
        }
        // Each separator closes one REFERENCE_EXPRESSION spanning from the start of the whole
        // expression, so `a.b.c` nests as ((a.b).c).
        expr.done(nameReferenceElementType)
        expr = expr.precede()
      }
      else if (!options.contains(ParseLeftHandSideExpressionOptions.DISALLOW_INDEXER) && tt === JSTokenTypes.LBRACKET) {
        builder.advanceLexer()

        parseExpression()
        checkMatches(
          builder,
          JSTokenTypes.RBRACKET,
          "javascript.parser.message.expected.rbracket"
        )

        expr.done(JSElementTypes.INDEXED_PROPERTY_ACCESS_EXPRESSION)
        expr = expr.precede()
      }
      else if (!options.contains(ParseLeftHandSideExpressionOptions.ONLY_MEMBER_EXPRESSION) && tt === JSTokenTypes.LPAR) {
        parseArgumentList()
        expr.done(if (isNew) newExpressionElementType else JSElementTypes.CALL_EXPRESSION)
        expr = expr.precede()
        isNew = false
      }
      else if (tt === JSTokenTypes.BACKQUOTE) {
        parseStringTemplate()
        expr.done(JSElementTypes.TAGGED_TEMPLATE_EXPRESSION)
        expr = expr.precede()
      }
      else if (tt === JSTokenTypes.COLON_COLON && !options.contains(ParseLeftHandSideExpressionOptions.ONLY_MEMBER_EXPRESSION) && shouldParseBindExpressions()) {
        if (isNew) {
          expr.done(newExpressionElementType)
          expr = expr.precede()
          isNew = false
        }
        builder.advanceLexer()
        val set: Set<ParseLeftHandSideExpressionOptions> = EnumSet.of(ParseLeftHandSideExpressionOptions.ONLY_MEMBER_EXPRESSION)
        if (!parseLeftHandSideExpression(set)) {
          builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
        }

        expr.done(JSElementTypes.BIND_EXPRESSION)
        expr = expr.precede()
      }
      else {
        // The Ref lets the dialect hook replace the open marker. The replacement is adopted only
        // when the hook reports success.
        val markerRef = Ref.create(expr)
        parsedSuccessfully =
          parseDialectSpecificMemberExpressionPart(markerRef,
                                                   options.contains(ParseLeftHandSideExpressionOptions.IS_IN_EXTENDS_OR_IMPLEMENTS_LIST))
        if (parsedSuccessfully) {
          expr = markerRef.get()!!
        }
      }
      // No suffix matched. A pending `new` without arguments is still closed as a new expression;
      // otherwise the spare open marker is dropped. true is returned because a head was parsed.
      if (!parsedSuccessfully) {
        if (isNew) {
          if (tt === JSTokenTypes.LT && isECMAL4) {
            builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.dot"))
          }
          expr.done(newExpressionElementType)
        }
        else {
          expr.drop()
        }
        return true
      }
    }
  }

  protected open fun parseSpecialReference(): Boolean {
    return false
  }

  protected open fun isParenAfterReferenceSeparator(tt: IElementType?): Boolean {
    return tt === JSTokenTypes.LPAR
  }

  /**
   * Consumes `import` and `(`, then the specifier and an optional second argument, tolerating one
   * trailing comma, for example `import("m", opts,)`. The caller's marker is closed as
   * IMPORT_CALL.
   */
  fun parseImportCall(expr: PsiBuilder.Marker) {
    builder.advanceLexer()
    builder.advanceLexer()
    parseAssignmentExpression(false)
    if (builder.tokenType === JSTokenTypes.COMMA) {
      builder.advanceLexer()
      if (builder.tokenType !== JSTokenTypes.RPAR) {
        parseAssignmentExpression(false)
        if (builder.tokenType === JSTokenTypes.COMMA) builder.advanceLexer()
      }
    }

    checkMatches(
      builder,
      JSTokenTypes.RPAR,
      "javascript.parser.message.expected.rparen"
    )
    expr.done(JSElementTypes.IMPORT_CALL)
  }

  protected open fun getSafeAccessOperator(): IElementType? {
    return safeAccessOperator
  }

  /**
   * Where REFERENCE_NAMESPACE is a feature, `::` is not parsed as a bind operator.
   */
  protected fun shouldParseBindExpressions(): Boolean {
    return !parser.dialect.hasFeature(JSLanguageFeature.REFERENCE_NAMESPACE)
  }

  private val hasE4XNamespaceQualifiers: Boolean
    get() {
      val dialect = parser.dialect
      return dialect.hasFeature(JSLanguageFeature.E4X) && !dialect.hasFeature(JSLanguageFeature.BIND_EXPRESSIONS)
    }

  /**
   * Note that the `&&` terms bind tighter than `||`, so only the E4X-gated separators depend on
   * hasE4XNamespaceQualifiers.
   */
  protected open fun isReferenceQualifierSeparator(tt: IElementType?): Boolean {
    return tt === JSTokenTypes.DOT
           || tt === JSTokenTypes.COLON_COLON && hasE4XNamespaceQualifiers
           || tt === JSTokenTypes.DOT_DOT && hasE4XNamespaceQualifiers
  }

  protected open val newExpressionElementType: IElementType
    get() = JSElementTypes.NEW_EXPRESSION

  protected open val nameReferenceElementType: IElementType
    get() = JSElementTypes.REFERENCE_EXPRESSION

  protected open fun parseAfterReferenceQualifierSeparator(expr: PsiBuilder.Marker): Boolean {
    return false
  }

  protected open fun parseDialectSpecificMemberExpressionPart(
    markerRef: Ref<PsiBuilder.Marker>,
    isInExtendsOrImplementsList: Boolean
  ): Boolean {
    return false
  }

  /**
   * Always either closes or drops the given marker, so callers must not reuse it. In an expression
   * context `ns::[expr]` is accepted without an error, and the `[` is left unconsumed.
   */
  fun proceedWithNamespaceReference(identifier: PsiBuilder.Marker, expressionContext: Boolean): Boolean {
    if (builder.tokenType === JSTokenTypes.COLON_COLON && hasE4XNamespaceQualifiers
    ) {
      builder.advanceLexer()
      identifier.done(JSElementTypes.E4X_NAMESPACE_REFERENCE)
      val tokenType = builder.tokenType
      if (tokenType === JSTokenTypes.ANY_IDENTIFIER || isIdentifierToken(tokenType)) {
        builder.advanceLexer()
      }
      else if (!expressionContext || tokenType !== JSTokenTypes.LBRACKET) {
        builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.name"))
      }
      return true
    }
    identifier.drop()
    return false
  }

  /**
   * `new function(){}` is closed here and false is returned, so no argument list is attached
   * later. Under isECMAL4, `new <T>[1, 2, 3]` parses a generic signature and an array literal.
   * Otherwise the callee is parsed as a member expression, followed by any empty `[]` pairs. A `[`
   * with content is reported and ends the loop.
   */
  protected open fun parseNewExpression(): Boolean {
    LOG.assertTrue(builder.tokenType === JSTokenTypes.NEW_KEYWORD)
    if (builder.lookAhead(1) === JSTokenTypes.FUNCTION_KEYWORD) {
      val marker = builder.mark()
      builder.advanceLexer()
      parser.functionParser.parseFunctionExpression()
      marker.done(newExpressionElementType)
      return false
    }

    builder.advanceLexer()
    val tokenType = builder.tokenType
    if (tokenType === JSTokenTypes.LT && isECMAL4) {
      // new <T>[1, 2, 3]
      parser
        .typeParser.parseECMA4GenericSignature()

      if (builder.tokenType === JSTokenTypes.LBRACKET) {
        parseArrayLiteralExpression(false, false)
      }
      else {
        builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.lbracket"))
      }
      return true
    }
    val set: Set<ParseLeftHandSideExpressionOptions> = EnumSet.of(ParseLeftHandSideExpressionOptions.ONLY_MEMBER_EXPRESSION)
    if (!parseLeftHandSideExpression(set)) {
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
    }

    while (true) {
      if (builder.tokenType === JSTokenTypes.LBRACKET) {
        builder.advanceLexer()
        if (builder.tokenType !== JSTokenTypes.RBRACKET) {
          builder.error(
            JavaScriptParserBundle.message("javascript.parser.message.expected.rbracket")
          )
          break
        }
        builder.advanceLexer()
      }
      else {
        break
      }
    }
    return true
  }

  fun parseArgumentList() {
    LOG.assertTrue(builder.tokenType === JSTokenTypes.LPAR)
    val arglist = builder.mark()
    parseArgumentListNoMarker()
    arglist.done(JSElementTypes.ARGUMENT_LIST)
  }

  /**
   * Expects `(` as the current token. A missing comma is reported, and parsing stops at that
   * point. A trailing comma ends the list only when allowLastCommaInParameterAndArgumentList
   * allows it. Otherwise, in `f(a, )` the next parseArgument fails on `)` and reports an expected
   * expression.
   */
  protected fun parseArgumentListNoMarker() {
    builder.advanceLexer()

    var first = true
    while (builder.tokenType !== JSTokenTypes.RPAR) {
      if (!first) {
        if (builder.tokenType !== JSTokenTypes.COMMA) {
          builder.error(
            JavaScriptParserBundle.message("javascript.parser.message.expected.comma.or.rparen")
          )
          break
        }

        builder.advanceLexer()

        if (builder.tokenType === JSTokenTypes.RPAR && parser.functionParser.allowLastCommaInParameterAndArgumentList()) {
          break
        }
      }
      first = false
      if (!parseArgument()) {
        builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
      }
    }

    checkMatches(builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen")
  }

  /**
   * Parses one argument; subclasses can widen what an argument may be.
   */
  protected open fun parseArgument(): Boolean {
    return parseAssignmentExpression(true)
  }

  fun parseExpression() {
    if (!parseExpressionOptional()) {
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
    }
  }

  /**
   * Parses `yield` when the parsing context marks a generator, or when the next token surely
   * starts an operand. Otherwise `yield` falls through as an ordinary operand. Assignment is
   * right-associative through recursion: `a = b = c` gives ASSIGNMENT(DEFINITION(a),
   * ASSIGNMENT(DEFINITION(b), c)).
   */
  open fun parseAssignmentExpression(allowIn: Boolean): Boolean {
    // Try to parse yield expression
    if (builder.tokenType === JSTokenTypes.YIELD_KEYWORD &&
        (
          JSParsingContextUtil.isGeneratorContext(
            builder
          ) || ExpressionParser.Companion.isDefinitelyYieldExpression(
          builder.lookAhead(1)
        )
          )
    ) {
      parseYieldExpression()
      return true
    }

    // Parse it now
    var expr = builder.mark()
    // An assignment operator with no left side, such as `= x`, is reported, consumed and still
    // wrapped as an assignment, so the right side gets a node.
    if (JSElementTypes.ASSIGNMENT_OPERATIONS.contains(builder.tokenType)) {
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
      builder.advanceLexer()
      if (!parseAssignmentExpression(allowIn)) {
        builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
      }
      expr.done(JSElementTypes.ASSIGNMENT_EXPRESSION)
      return true
    }

    // definitionExpr marks the left operand. It is kept as DEFINITION_EXPRESSION only if an
    // assignment operator follows.
    val definitionExpr = builder.mark()
    if (!parseConditionalExpression(allowIn)) {
      definitionExpr.drop()
      expr.drop()
      return false
    }

    if (JSElementTypes.ASSIGNMENT_OPERATIONS.contains(builder.tokenType)) {
      definitionExpr.done(JSElementTypes.DEFINITION_EXPRESSION)
      builder.advanceLexer()
      if (!parseAssignmentExpression(allowIn)) {
        builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
      }
      expr.done(JSElementTypes.ASSIGNMENT_EXPRESSION)
    }
    else {
      definitionExpr.drop()
      expr.drop()
    }
    return true
  }

  /**
   * Parses `cond ? a : b`. When the condition is missing but `?` is present, the error is reported
   * and the branches are parsed anyway.
   */
  protected fun parseConditionalExpression(allowIn: Boolean): Boolean {
    val expr = builder.mark()
    if (!parseBinaryExpression(allowIn)) {
      if (builder.tokenType !== JSTokenTypes.QUEST) {
        expr.drop()
        return false
      }
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
    }

    val nextTokenType = builder.tokenType
    if (nextTokenType === JSTokenTypes.QUEST) {
      builder.advanceLexer()

      if (!parseAssignmentExpression(allowIn)) {
        builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
      }

      checkMatches(builder, JSTokenTypes.COLON, "javascript.parser.message.expected.colon")

      if (!parseAssignmentExpression(allowIn)) {
        builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
      }

      expr.done(JSElementTypes.CONDITIONAL_EXPRESSION)
    }
    else {
      expr.drop()
    }

    return true
  }

  /**
   * Operator-precedence parsing with a stack of open markers. Each stack entry starts before the
   * left operand of an operator with its priority. A lower or equal priority closes entries; a
   * higher one pushes. For `a + b * c - d`: push (+, before a), then push (*, before b). At `-`,
   * b*c is closed; the equal priority of + closes a+b*c and precedes it. At the end, ((a+b*c)-d)
   * is closed.
   */
  protected fun parseBinaryExpression(allowIn: Boolean): Boolean {
    var currentMarker = builder.mark()
    if (!parseExponentialExpression()) {
      currentMarker.drop()
      return false
    }
    // With no operator after the first operand, no stack is built and the operand stays unwrapped.
    if (getCurrentBinarySignPriority(allowIn, false) < 0) {
      currentMarker.drop()
      return true
    }

    var depth = 0
    val markers: Deque<MarkerData> = ArrayDeque()

    var priority = 0
    var tempStop = false
    while (true) {
      priority = getCurrentBinarySignPriority(allowIn, false)
      if (priority < 0) {
        break
      }
      val nextToken =
        builder.tokenType
      val elementType =
        getBinaryExpressionElementType(
          nextToken
        )
      // After MAX_TREE_DEPTH operators no more markers are pushed or opened. The remaining
      // operands are consumed flat under the existing nodes.
      val depthExceeded = depth >= MAX_TREE_DEPTH

      // tempStop, set when the previous right operand returned STOP or FAIL_AND_STOP, forces this
      // branch even for a higher priority, so nothing nests inside that stopped operand.
      if (!depthExceeded && !markers.isEmpty() &&
          (markers.peek()!!.priority >= priority || tempStop)
      ) {
        currentMarker.drop()
        var lastPoppedMarker: PsiBuilder.Marker? = null
        while (!markers.isEmpty() && markers.peek()!!.priority > priority) {
          val markerData = markers.pop()!!
          lastPoppedMarker = markerData.marker
          lastPoppedMarker.done(markerData.elementType)
        }
        val lastPriority =
          if (markers.isEmpty()) -1 else markers.peek()!!.priority
        // If the remaining top has a lower priority, the last closed node is wrapped by the new
        // operator. For `a * b + c`, a*b is closed, the stack is empty (priority -1), and `+`
        // precedes a*b.
        if (lastPriority != priority && (!tempStop || markers.isEmpty())) {
          assert(lastPriority < priority)
          val precede = checkNotNull(lastPoppedMarker).precede()
          markers.push(
            MarkerData(
              priority, precede,
              elementType
            )
          )
        }
        else {
          // Equal priority keeps left associativity: the top is closed and re-wrapped, so `a - b -
          // c` becomes ((a-b)-c).
          val markerData = markers.pop()!!
          val lastMarker = markerData.marker
          lastMarker.done(
            markerData.elementType
          )
          val precede = lastMarker.precede()
          markers
            .push(
              MarkerData(
                priority, precede,
                elementType
              )
            )
        }
      }
      else if (!depthExceeded) {
        markers.push(
          MarkerData(
            priority, currentMarker,
            elementType
          )
        )
      }
      tempStop = false
      // Called with advance=true only to consume the operator token. The marker for the right
      // operand opens after it.
      getCurrentBinarySignPriority(allowIn, true)
      if (!depthExceeded) currentMarker = builder.mark()

      // The right operand of a PIPE may use `#` topics. HAS_PIPE_TOPICS is reset before each such
      // operand.
      if (nextToken === JSTokenTypes.PIPE) {
        builder.putUserData(ALLOW_PIPE_TOPICS, true)
        builder.putUserData(HAS_PIPE_TOPICS, false)
      }
      when (parseBinaryRightHandSide(nextToken)) {
        BinaryParsingState.FAIL_AND_STOP -> {
          tempStop = true
          builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
        }
        BinaryParsingState.STOP -> {
          tempStop = true
        }
        BinaryParsingState.FAIL -> {
          builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
        }
        BinaryParsingState.OK -> {}
      }
      depth++
    }
    currentMarker.drop()
    // Closes the remaining entries innermost first. Closing a pipe node turns topic parsing off
    // again.
    while (!markers.isEmpty()) {
      val markerData = markers.pop()!!
      val elementType = markerData.elementType
      markerData.marker.done(elementType)
      if (elementType === JSElementTypes.PIPE_EXPRESSION) {
        builder.putUserData(ALLOW_PIPE_TOPICS, false)
      }
    }
    return true
  }

  /**
   * Outcomes of parsing a right operand. STOP and FAIL_AND_STOP set tempStop, and the FAIL
   * variants report an error. The base parseBinaryRightHandSide returns only OK or FAIL.
   */
  enum class BinaryParsingState {
    FAIL,
    OK,
    STOP,
    FAIL_AND_STOP
  }

  /**
   * One open binary node: the priority of its operator, its marker, and the element type used when
   * it is closed.
   */
  private class MarkerData(
    val priority: Int,
    val marker: PsiBuilder.Marker,
    val elementType: IElementType
  )

  /**
   * `**` is right-associative through recursion, so `a ** b ** c` is BINARY(a, BINARY(b, c)). It
   * is parsed below the priority table, so it binds tighter than every operator listed there. With
   * `**` present, the right operand's success is the result.
   */
  private fun parseExponentialExpression(): Boolean {
    val marker = builder.mark()
    var result = parseUnaryExpression()
    if (builder.tokenType === JSTokenTypes.MULTMULT) {
      builder.advanceLexer()
      result = parseExponentialExpression()
      marker.done(
        JSElementTypes.BINARY_EXPRESSION
      )
    }
    else {
      marker.drop()
    }
    return result
  }

  /**
   * The PIPE token produces PIPE_EXPRESSION, which parseBinaryExpression uses to end topic
   * parsing.
   */
  protected open fun getBinaryExpressionElementType(signType: IElementType?): IElementType {
    if (signType === JSTokenTypes.PIPE) {
      return JSElementTypes.PIPE_EXPRESSION
    }
    return JSElementTypes.BINARY_EXPRESSION
  }

  protected open fun parseBinaryRightHandSide(type: IElementType?): BinaryParsingState {
    return if (parseExponentialExpression()) BinaryParsingState.OK else BinaryParsingState.FAIL
  }

  /**
   * Higher numbers bind tighter, and -1 means the token is not a binary operator. `||` and `??`
   * share priority 0. `in` has no priority when allowIn is false, as in a for-in initializer. The
   * token is consumed only when advance is true and an operator was recognised.
   */
  protected open fun getCurrentBinarySignPriority(allowIn: Boolean, advance: Boolean): Int {
    var priority = -1
    val tokenType = builder.tokenType

    if (tokenType === JSTokenTypes.OROR || tokenType === JSTokenTypes.QUEST_QUEST) {
      priority = 0
    }
    else if (tokenType === JSTokenTypes.ANDAND) {
      priority = 1
    }
    else if (tokenType === JSTokenTypes.OR || tokenType === JSTokenTypes.PIPE) {
      priority = 2
    }
    else if (tokenType === JSTokenTypes.XOR) {
      priority = 3
    }
    else if (tokenType === JSTokenTypes.AND) {
      priority = 4
    }
    else if (JSTokenTypes.EQUALITY_OPERATIONS.contains(tokenType)) {
      priority = 5
    }
    else if (JSTokenTypes.RELATIONAL_OPERATIONS.contains(tokenType) &&
             (
               // 'in' is not an operator where it is disallowed
               allowIn || (builder.tokenType !== JSTokenTypes.IN_KEYWORD)
             )
    ) {
      priority = 6
    }
    else if (JSTokenTypes.SHIFT_OPERATIONS.contains(tokenType)) {
      priority = 7
    }
    else if (JSTokenTypes.ADDITIVE_OPERATIONS.contains(tokenType)) {
      priority = 8
    }
    else if (JSTokenTypes.MULTIPLICATIVE_OPERATIONS.contains(tokenType)) {
      priority = 9
    }

    if (advance && priority >= 0) {
      builder.advanceLexer()
    }
    return priority
  }

  /**
   * Prefix operators nest through recursion, so `!-x` becomes PREFIX(PREFIX(x)). A missing operand
   * is reported, and the prefix node is still built.
   */
  protected open fun parseUnaryExpression(): Boolean {
    val tokenType = builder.tokenType
    if (JSTokenTypes.UNARY_OPERATIONS.contains(tokenType)) {
      val expr = builder.mark()
      builder.advanceLexer()
      if (!parseUnaryExpression()) {
        builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
      }
      expr.done(JSElementTypes.PREFIX_EXPRESSION)
      return true
    }
    else {
      return parsePostfixExpression()
    }
  }

  protected fun parsePostfixExpression(): Boolean {
    val expr = builder.mark()
    val set = EnumSet.noneOf(
      ParseLeftHandSideExpressionOptions::class.java
    )
    if (!parseLeftHandSideExpression(set)) {
      expr.drop()
      return false
    }

    val tokenType = builder.tokenType
    // A line break before `++` or `--` prevents the postfix reading, so `a\n++b` parses as `a`
    // followed by `++b`.
    if ((tokenType === JSTokenTypes.PLUSPLUS || tokenType === JSTokenTypes.MINUSMINUS) && !hasLineTerminatorBefore(
        builder
      )
    ) {
      builder.advanceLexer()
      expr.done(JSElementTypes.POSTFIX_EXPRESSION)
    }
    else {
      expr.drop()
    }
    return true
  }

  @JvmOverloads
  fun parseExpressionOptional(allowIn: Boolean = true): Boolean {
    var expr = builder.mark()
    if (!parseAssignmentExpression(allowIn)) {
      expr.drop()
      return false
    }

    // When `in` follows the first expression, that expression is wrapped as DEFINITION_EXPRESSION
    // and `in` is left for the caller, as in a for-in head.
    if (builder.tokenType === JSTokenTypes.IN_KEYWORD) {
      expr.done(JSElementTypes.DEFINITION_EXPRESSION)
      return true
    }

    var nestingLevel = 0
    while (builder.tokenType === JSTokenTypes.COMMA) {
      builder.advanceLexer()
      if (!parseAssignmentExpression(allowIn)) {
        builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
      }
      if (nestingLevel < MAX_TREE_DEPTH) {
        expr.done(JSElementTypes.COMMA_EXPRESSION)
        expr = expr.precede()
      }
      ++nestingLevel
    }
    expr.drop()
    return true
  }

  fun parseSimpleExpression() {
    if (!parseUnaryExpression()) {
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
    }
  }

  open fun parseScriptExpression() {
    parseScriptExpression(true)
  }
  /**
   * Parses `{expr}` between XML braces. The ECMA_4 dialect takes a full comma expression; other
   * dialects take a single argument. For an embedded token every remaining token is consumed, so
   * the root node spans all input. Otherwise a missing `}` makes it skip forward through the next
   * XML_RBRACE.
   */
  fun parseScriptExpression(isEmbeddedToken: Boolean) {
    val root = builder.mark()
    checkMatches(
      builder,
      JSTokenTypes.XML_LBRACE,
      "javascript.parser.message.expected.lbrace"
    )

    val dialect = parser.dialect
    if (dialect === DialectOptionHolder.ECMA_4) {
      parseExpression()
    } else {
      parseArgument()
    }

    if (isEmbeddedToken) {
      checkMatches(
        builder,
        JSTokenTypes.XML_RBRACE,
        "javascript.parser.message.expected.rbrace"
      )

      while (!builder.eof()) {
        builder.advanceLexer()
      }
    } else {
      if (!checkMatches(
          builder,
          JSTokenTypes.XML_RBRACE,
          "javascript.parser.message.expected.rbrace"
        )
      ) {
        while (!builder.eof()) {
          val tt = builder.tokenType
          builder.advanceLexer()
          if (tt === JSTokenTypes.XML_RBRACE) break
        }
      }
    }
    root.done(JSElementTypes.EMBEDDED_EXPRESSION)
  }

  /**
   * Parses a type, then consumes all remaining tokens so the single root node covers the whole
   * input.
   */
  open fun parseTypeInEmbeddedTypeContext() {
    val root = builder.mark()
    parser.typeParser.parseType()

    while (!builder.eof()) {
      builder.advanceLexer()
    }
    root.done(JSElementTypes.EMBEDDED_EXPRESSION)
  }

  /**
   * ONLY_MEMBER_EXPRESSION excludes calls and infix binds, DISALLOW_INDEXER excludes `[`, and
   * IS_IN_EXTENDS_OR_IMPLEMENTS_LIST is only passed on to the dialect hook.
   */
  enum class ParseLeftHandSideExpressionOptions {
    ONLY_MEMBER_EXPRESSION,
    DISALLOW_INDEXER,
    IS_IN_EXTENDS_OR_IMPLEMENTS_LIST
  }

  companion object {
    /**
     * Used for assertTrue checks on the expected current token at method entry.
     */
    @JvmField
    protected val LOG = Logger.getInstance(ExpressionParser::class.java)

    /**
     * Element type given to single-name destructuring bindings. It is set around nested parsing by
     * the three-argument parseDestructuringElementNoMarker.
     */
    @JvmField
    val DESTRUCTURING_VAR_TYPE = Key.create<IElementType>("within.destructuring.expression")

    /**
     * Set to true while a pipe's right operand is parsed, and to false when a pipe node closes.
     * parseLeftHandSideExpression accepts `#` only while it is true.
     */
    @JvmField
    protected val ALLOW_PIPE_TOPICS: Key<Boolean?> = Key.create<Boolean?>("allow.pipe.topics")
    /**
     * Reset to false before each pipe right operand, and set to true when
     * parseLeftHandSideExpression consumes a `#` topic.
     */
    @JvmField
    protected val HAS_PIPE_TOPICS: Key<Boolean?> = Key.create<Boolean?>("has.pipe.topics")

    /**
     * Suppress implicit and explicit token remapping of identifiers.
     */
    @JvmField
    val PROHIBIT_TOKEN_REMAPPING: Key<Boolean?> = Key.create<Boolean?>("no.token.remapping")

    /**
     * Modifier grammar for methods: ASYNC_KEYWORD, then one of GET_KEYWORD or SET_KEYWORD, then
     * MULT, in that order, as in `async *gen() {}`.
     */
    private val FUNCTION_PROPERTY_MODIFIERS: JSModifiersStructure = JSOrderedModifiersStructure(
      JSModifiersStructureLeaf(JSTokenTypes.ASYNC_KEYWORD),
      JSOneOfModifiersStructure(JSTokenTypes.GET_KEYWORD, JSTokenTypes.SET_KEYWORD),
      JSModifiersStructureLeaf(JSTokenTypes.MULT)
    )

    /**
     * Reports an unclosed string when the text opens with a quote but does not end with the same
     * quote, or is a lone quote. It also reports one when the final character is escaped. For
     * example `"abc\"` ends with `"`, but that quote is escaped, so it is unclosed.
     */
    @JvmStatic
    fun validateLiteralText(text: CharSequence): String? {
      if (lastSymbolEscaped(text) ||
          ((text.startsWith("\"") && ((!text.endsWith("\"")) || text.length == 1)) || (
            text.startsWith("'") && ((!text.endsWith("'")) || text.length == 1))
            )
      ) {
        return JavaScriptParserBundle.message("javascript.parser.message.unclosed.string.literal")
      }
      else {
        return null
      }
    }

    /**
     * `escapes` means a backslash is pending and `escaped` means the last character was escaped.
     * For `"a\"`: after the `\`, escapes is true; the final `"` clears it and sets escaped, giving
     * true. For `"a\\"`, the second backslash is escaped and the `"` is not, giving false. Text
     * ending in a lone backslash returns true through `escapes`.
     */
    private fun lastSymbolEscaped(text: CharSequence): Boolean {
      var escapes = false
      var escaped = true

      run {
        var i = 0
        while (i < text.length) {
          val c = text[i]

          if (escapes) {
            escapes = false
            escaped = true
          }
          else {
            if (c == '\\') escapes = true
            escaped = false
          }
          ++i
        }
      }
      return escapes || escaped
    }

    /**
     * After `yield`, these tokens can only start an operand, so `yield` is parsed as a yield
     * expression even outside a generator context.
     */
    private fun isDefinitelyYieldExpression(tt: IElementType?): Boolean {
      return JSKeywordSets.IDENTIFIER_NAMES.contains(tt) || JSTokenTypes.LITERALS.contains(tt) || tt === JSTokenTypes.LBRACE || tt === JSTokenTypes.LBRACKET
    }
  }
}
