/*
 * Builds the syntax tree for JavaScript statements, declarations, classes and ES module import and
 * export forms from a PsiBuilder token stream. parseStatement looks at the first token and sends
 * it to a dedicated method; most of these open a marker, consume tokens, report errors in place
 * and close the marker with a JSElementTypes type. Many open methods and properties (class element
 * types, type-import checks, dialect-specific source elements, decorators, interfaces) are hooks
 * for dialect parsers to override. State shared across calls lives in builder user data:
 * IS_BLOCK_BODY_CONTEXT and the function parser's methodsEmptinessKey are set and later restored,
 * and withinInterfaceKey is read. Blocks reached through parseBlock are skipped by raw token count
 * and collapsed, while parseBlockBodyDeeply and parseBlockAndAttachStatementsDirectly parse their
 * statements one by one.
 */
package fleet.com.intellij.lang.javascript.parsing

import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.lang.WhitespacesBinders
import fleet.com.intellij.lang.ecmascript6.parsing.ES6Parser
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSKeywordSets
import fleet.com.intellij.lang.javascript.JSLexerUtil
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.lang.javascript.JavaScriptParserBundle
import fleet.com.intellij.lang.javascript.types.JSBlockStatementElementTypeFactory
import fleet.com.intellij.openapi.diagnostic.Logger
import fleet.com.intellij.openapi.util.Key
import fleet.com.intellij.openapi.util.Pair
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet
import kotlin.jvm.JvmField

/**
 * Expression, function and type syntax is passed to parser.expressionParser, parser.functionParser
 * and parser.typeParser, so this class mostly decides where statement elements start and end and
 * which type they get.
 */
open class StatementParser<T : JavaScriptParser>(parser: T) : JavaScriptParserBase<T>(parser) {
  /**
   * Tries forms in a fixed order. First come keyword-led statements, then a declaration with
   * attributes in front, then keyword declarations, a function declaration, a labeled statement
   * and finally an expression statement. Each successful path returns. If no form matched and
   * nothing was consumed, the token is skipped so a caller's loop does not stall.
   */
  open fun parseStatement() {
    // Saved so the fallback at the end can tell whether any attempt consumed input.
    val startOffset = builder.getCurrentOffset()
    val firstToken = builder.getTokenType()
    // At end of input it reports and returns without advancing; loops such as the one in
    // parseBlockBodyDeeply check eof themselves.
    if (firstToken == null) {
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.statement"))
      return
    }

    if (JSTokenTypes.LBRACE == firstToken) {
      parseBlock()
      return
    }
    else if (JSTokenTypes.SEMICOLON == firstToken) {
      parseEmptyStatement()
      return
    }
    else if (JSTokenTypes.IF_KEYWORD == firstToken) {
      parseIfStatement()
      return
    }

    if (JSTokenTypes.DO_KEYWORD == firstToken || JSTokenTypes.WHILE_KEYWORD == firstToken || JSTokenTypes.FOR_KEYWORD == firstToken) {
      parseIterationStatement()
      return
    }
    else if (JSTokenTypes.CONTINUE_KEYWORD == firstToken) {
      parseContinueStatement()
      return
    }
    else if (JSTokenTypes.BREAK_KEYWORD == firstToken) {
      parseBreakStatement()
      return
    }
    else if (JSTokenTypes.RETURN_KEYWORD == firstToken) {
      parseReturnStatement()
      return
    }
    else if (JSTokenTypes.WITH_KEYWORD == firstToken) {
      parseWithStatement()
      return
    }
    else if (JSTokenTypes.YIELD_KEYWORD == firstToken) {
      parseExpressionStatement()
      return
    }
    else if (JSTokenTypes.SWITCH_KEYWORD == firstToken) {
      parseSwitchStatement()
      return
    }
    else if (JSTokenTypes.THROW_KEYWORD == firstToken) {
      parseThrowStatement()
      return
    }
    else if (JSTokenTypes.TRY_KEYWORD == firstToken) {
      parseTryStatement()
      return
    }
    else if (JSTokenTypes.DEBUGGER_KEYWORD == firstToken) {
      // debugger takes no operand, so the keyword plus the semicolon check make up the whole
      // statement.
      val stmt = builder.mark()

      builder.advanceLexer()
      forceCheckForSemicolon()

      stmt.done(JSElementTypes.DEBUGGER_STATEMENT)
      return
    }

    val functionParser = parser.functionParser

    // Candidates for a declaration with attributes in front: an identifier or modifier, a [ when
    // isECMAL4 is set, or @ when the function parser supports decorators.
    if (
      (JSTokenTypes.IDENTIFIER == firstToken || isPossibleStartStatementModifier(firstToken)) ||
      (JSTokenTypes.LBRACKET == firstToken && isECMAL4) ||
      (JSTokenTypes.AT == firstToken && functionParser.hasSupportDecorators())
    ) {
      val stmt = builder.mark()
      // The current methodsEmptinessKey value is saved so the finally block puts it back whichever
      // branch returns.
      val existingMethodsEmptiness = builder.getUserData(FunctionParser.methodsEmptinessKey)
      // When parseAttributesList returns true, stmt is kept as the start of a declaration that
      // includes the tokens it consumed; when it returns false, the rollback below undoes them.
      if (functionParser.parseAttributesList()) {
        try {
          // Attributes with nothing after them: the marker is dropped and the consumed tokens stay
          // as loose children of the enclosing element.
          if (builder.eof()) {
            stmt.drop()
            return
          }

          val tokenType = builder.getTokenType()

          // A function after the attributes is parsed into stmt, so the attributes end up inside
          // the function element.
          if (tokenType === JSTokenTypes.FUNCTION_KEYWORD) {
            functionParser.parseFunctionNoMarker(FunctionParser.Context.SOURCE_ELEMENT, stmt)
            return
          }

          // export default after attributes reuses the same marker, so the attributes sit inside
          // the EXPORT_DEFAULT_ASSIGNMENT element.
          if (isExportDefault) {
            parseES6ExportDefaultAssignmentNoMarker(stmt)
            return
          }
          // using is not in this set, so a using declaration is only recognised in the keyword
          // branch further down.
          if (JSTokenTypes.VAR_MODIFIERS_WITHOUT_USING.contains(tokenType)) {
            parseVarStatementNoMarker(false, stmt)
            return
          }

          // Dialect hook: an override that consumes a construct and closes the marker returns
          // true. This class's version returns false.
          if (parseDialectSpecificSourceElements(stmt)) return

          if (tokenType === JSTokenTypes.CLASS_KEYWORD || tokenType === JSTokenTypes.INTERFACE_KEYWORD) {
            parseClassOrInterfaceNoMarker(stmt)
            return
          }

          // The decorator keyword counts only when @ follows it directly.
          if (tokenType === JSTokenTypes.DECORATOR_KEYWORD && builder.lookAhead(1) === JSTokenTypes.AT) {
            parseES6DecoratorDeclaration(stmt)
            return
          }

          // No declaration followed the attributes, so the saved value is cleared for the retry;
          // the finally block restores the original.
          builder.putUserData(FunctionParser.methodsEmptinessKey, null)
          // With a leading identifier everything consumed is rewound, and control falls through to
          // the function, label and expression checks below, which see the identifier again.
          if (firstToken === JSTokenTypes.IDENTIFIER) {
            stmt.rollbackTo()
          }
          else if (JSTokenTypes.COLON_COLON === builder.getTokenType()) {
            stmt.rollbackTo()
            if (parseExpressionStatement()) return
          }
          else {
            // A modifier-led prefix with no declaration after it is reported, and its tokens stay
            // without a wrapping element.
            builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.declaration"))
            stmt.drop()
          }
        }
        finally {
          builder.putUserData(FunctionParser.methodsEmptinessKey, existingMethodsEmptiness)
        }
      }
      else {
        // The prefix was not an attribute list, so rewind and let the checks below see the
        // original first token.
        stmt.rollbackTo()
      }
    }
    else {
      // These keyword-led declarations get an empty attribute list from startAttributeListOwner,
      // so their trees have the same shape as the attribute-prefixed ones.
      if (firstToken === JSTokenTypes.CLASS_KEYWORD || firstToken === JSTokenTypes.INTERFACE_KEYWORD) {
        val marker = startAttributeListOwner()
        parseClassOrInterfaceNoMarker(marker)
        return
      }

      if (firstToken === JSTokenTypes.DECORATOR_KEYWORD && builder.lookAhead(1) === JSTokenTypes.AT) {
        val marker = startAttributeListOwner()
        parseES6DecoratorDeclaration(marker)
        return
      }

      // using and await using qualify only when a binding name follows on the same line, as
      // isUsingDeclaration checks.
      if (JSTokenTypes.VAR_MODIFIERS_WITHOUT_USING.contains(firstToken) || isUsingDeclaration(false)) {
        val marker = startAttributeListOwner()
        parseVarStatementNoMarker(false, marker)
        return
      }

      // Under isECMAL4 a function keyword goes through the attribute-owner path; otherwise it is
      // left to isFunctionDeclarationStart below.
      if (firstToken === JSTokenTypes.FUNCTION_KEYWORD && isECMAL4) {
        val marker = startAttributeListOwner()
        functionParser.parseFunctionNoMarker(FunctionParser.Context.SOURCE_ELEMENT, marker)
        return
      }
    }

    if (functionParser.isFunctionDeclarationStart()) {
      functionParser.parseFunctionDeclaration()
      return
    }

    // Labeled statement: an identifier directly followed by a colon. The labeled statement is
    // parsed recursively, so `a: b: x;` nests two LABELED_STATEMENT elements. Without a colon the
    // marker rewinds back over the identifier.
    if (isIdentifierToken(firstToken)) {
      val labeledStatement = builder.mark()

      builder.advanceLexer()
      if (builder.getTokenType() === JSTokenTypes.COLON) {
        builder.advanceLexer()
        parseStatement()

        labeledStatement.done(JSElementTypes.LABELED_STATEMENT)
        return
      }
      else {
        labeledStatement.rollbackTo()
      }
    }

    // A function keyword that isFunctionDeclarationStart rejected is not retried as an expression.
    if (firstToken !== JSTokenTypes.FUNCTION_KEYWORD) {
      if (parseExpressionStatement()) return
    }

    // Every successful path has returned by now. The token is skipped unless input was already
    // consumed, or unless it is an RBRACE while IS_BLOCK_BODY_CONTEXT holds any value; in that
    // case the enclosing block loop consumes the brace itself.
    builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.statement"))

    // should advance anyway
    if (builder.getCurrentOffset() == startOffset && (builder.getTokenType() !== JSTokenTypes.RBRACE
                                                       || builder.getUserData(IS_BLOCK_BODY_CONTEXT) == null)
    ) {
      builder.advanceLexer()
    }
  }

  /**
   * Checks whether the current tokens start a `using` or `await using` declaration.
   * Inside a for-loop header (`annexForInOfUsingAndAwaitUsing`) `of` is not accepted as the binding name.
   */
  private fun isUsingDeclaration(annexForInOfUsingAndAwaitUsing: Boolean): Boolean {
    // Both forms need the tokens on one line with a binding name after them: `using res = open()`
    // and `await using res = open()` qualify, while `using` followed by a line break does not. In
    // a for header the name set excludes of, so `for (using of items)` reads using as an ordinary
    // expression.
    val bindingIdentifierToken: TokenSet = if (annexForInOfUsingAndAwaitUsing) USING_DECLARATION_BINDING_ID_TOKENS_FOR_LOOP
    else JSKeywordSets.ES6_IDENTIFIER_TOKENS_SET
    return (
             (builder.getTokenType() === JSTokenTypes.USING_KEYWORD) &&
             !hasLineTerminator(builder, 1) &&
             bindingIdentifierToken.contains(builder.lookAhead(1))
           ) ||
           (
             builder.getTokenType() === JSTokenTypes.AWAIT_KEYWORD &&
             !hasLineTerminator(builder, 1) &&
             (builder.lookAhead(1) === JSTokenTypes.USING_KEYWORD) &&
             !hasLineTerminator(builder, 2) &&
             bindingIdentifierToken.contains(builder.lookAhead(2))
           )
  }

  /**
   * Dialects override this to widen which tokens may begin an attribute-prefixed declaration in
   * parseStatement.
   */
  protected open fun isPossibleStartStatementModifier(token: IElementType?): Boolean {
    return JSTokenTypes.MODIFIERS.contains(token)
  }

  /**
   * True only for the two-token sequence `export default`; it peeks ahead and consumes nothing.
   */
  val isExportDefault: Boolean
    get() {
      return builder.getTokenType() === JSTokenTypes.EXPORT_KEYWORD &&
             builder.lookAhead(1) === JSTokenTypes.DEFAULT_KEYWORD
    }

  protected open fun parseDialectSpecificSourceElements(marker: PsiBuilder.Marker): Boolean {
    return false
  }

  /**
   * Parses from the class keyword up to and including the closing brace into a marker the caller
   * opened earlier, possibly before attributes. mayOmitName allows an anonymous class, and
   * isExpression chooses classExpressionElementType over classElementType.
   */
  fun parseClassNoMarker(block: PsiBuilder.Marker, mayOmitName: Boolean, isExpression: Boolean) {
    // Outside JS or TS, class must be followed by a name; otherwise the keyword is reported and
    // skipped as a single token, and no class element is built.
    if (!isJSorTS && !isIdentifierToken(builder.lookAhead(1))) {
      block.drop()
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.statement"))
      builder.advanceLexer()
      return
    }

    LOG.assertTrue(JSTokenTypes.CLASS_KEYWORD === builder.getTokenType())
    builder.advanceLexer()

    val classStartToken = builder.getTokenType()
    if (isPossibleClassName(classStartToken, mayOmitName)) {
      parser.builder.advanceLexer()
    }
    else if (!mayOmitName) {
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.name"))

      // Decides whether a nameless class can still be recovered. `class extends Base {}` and
      // `class {}` go on to the body, while `class ;` closes the element at once and leaves the
      // rest to the caller.
      if (!canProceedClassParsing(classStartToken)) {
        block.done(if (isExpression) this.classExpressionElementType else this.classElementType)
        return
      }
    }

    parser.typeParser.tryParseTypeParameterList()

    parseReferencesList()

    if (builder.getTokenType() === JSTokenTypes.LBRACE) {
      builder.advanceLexer()

      // Members are parsed until } or end of input; each parseClassMember call has to consume
      // input for this loop to finish.
      while (builder.getTokenType() !== JSTokenTypes.RBRACE) {
        if (builder.eof()) {
          builder.error(JavaScriptParserBundle.message("javascript.parser.message.missing.rbrace"))
          break
        }

        parseClassMember()
      }

      // Consumes the closing brace. After the eof break there is nothing left to consume.
      builder.advanceLexer()
    }
    else {
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.lbrace"))
    }

    block.done(if (isExpression) this.classExpressionElementType else this.classElementType)
    // The left binder pulls a preceding doc comment into the class element.
    block.setCustomEdgeTokenBinders(
      INCLUDE_DOC_COMMENT_AT_LEFT,
      WhitespacesBinders.DEFAULT_RIGHT_BINDER
    )
  }

  /**
   * Base rule: only extends or { lets a nameless class continue. Dialects can accept more tokens.
   */
  open fun canProceedClassParsing(elementType: IElementType?): Boolean {
    return elementType === JSTokenTypes.EXTENDS_KEYWORD || elementType === JSTokenTypes.LBRACE
  }

  protected open fun isPossibleClassName(firstElement: IElementType?, mayOmitName: Boolean): Boolean {
    return isIdentifierToken(firstElement)
  }

  protected open fun parseReferencesList() {
    if (builder.getTokenType() === JSTokenTypes.EXTENDS_KEYWORD) {
      parseReferenceList(this.classExtendListElementType)
    }

    if (builder.getTokenType() === JSTokenTypes.IMPLEMENTS_KEYWORD) {
      parseReferenceList(JSElementTypes.IMPLEMENTS_LIST)
    }
  }

  protected open val classElementType: IElementType
    get() = JSElementTypes.CLASS

  protected open val classExpressionElementType: IElementType
    get() = JSElementTypes.CLASS_EXPRESSION

  protected open val classExtendListElementType: IElementType
    get() = JSElementTypes.ES6_EXTENDS_LIST

  /**
   * Each member goes to the statementParser of a new ES6Parser that wraps the same builder, so
   * members follow that parser's rules unless a subclass overrides this.
   */
  open fun parseClassMember() {
    val statementParser = ES6Parser(builder).statementParser
    statementParser.parseClassMember()
  }

  /**
   * Opens the outer marker and at once closes an empty child of the function parser's
   * attribute-list type at the same spot, so the element gets an empty attribute list as its first
   * child.
   */
  protected open fun startAttributeListOwner(): PsiBuilder.Marker {
    val marker = builder.mark()

    val modifierListMarker = builder.mark()
    modifierListMarker.done(parser.functionParser.attributeListElementType)

    return marker
  }

  /**
   * Returns false and drops its marker when parseExpressionOptional finds no expression, letting
   * the caller try another form or report an error.
   */
  fun parseExpressionStatement(): Boolean {
    val exprStatement = builder.mark()
    if (parser.expressionParser.parseExpressionOptional()) {
      forceCheckForSemicolon()
      exprStatement.done(JSElementTypes.EXPRESSION_STATEMENT)
      exprStatement.setCustomEdgeTokenBinders(
        INCLUDE_DOC_COMMENT_AT_LEFT_NO_EXTRA_LINEBREAK,
        WhitespacesBinders.DEFAULT_RIGHT_BINDER
      )
      return true
    }
    else {
      exprStatement.drop()
      return false
    }
  }

  /**
   * Only called with class or interface as the current token; the assert states this for the
   * interface case.
   */
  protected open fun parseClassOrInterfaceNoMarker(clazz: PsiBuilder.Marker) {
    if (builder.getTokenType() === JSTokenTypes.CLASS_KEYWORD) {
      parseClassNoMarker(clazz, false, false)
    }
    else {
      assert(builder.getTokenType() === JSTokenTypes.INTERFACE_KEYWORD)
      parseInterfaceNoMarker(clazz)
    }
  }

  /**
   * Base behaviour for a `decorator @` declaration: nothing is built, and the keyword is reported
   * and skipped. Dialects with such declarations override this.
   */
  protected open fun parseES6DecoratorDeclaration(decoratorMark: PsiBuilder.Marker) {
    decoratorMark.drop()
    builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.statement"))
    builder.advanceLexer()
  }

  /**
   * The base parser builds no interface declaration: the marker is dropped and the tokens are
   * retried as an expression. If that fails too, one token is skipped to keep progress.
   */
  protected open fun parseInterfaceNoMarker(clazz: PsiBuilder.Marker) {
    clazz.drop()

    if (!parseExpressionStatement()) {
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.statement"))
      builder.advanceLexer()
    }
  }

  /**
   * Called with extends or implements current, and that keyword is consumed inside the list
   * element. After a comma the next token must be an identifier, so `extends A,` reports a missing
   * type name and stops.
   */
  fun parseReferenceList(doneToken: IElementType) {
    val referenceList = builder.mark()
    builder.advanceLexer()

    if (parseReferenceListMember()) {
      while (builder.getTokenType() === JSTokenTypes.COMMA) {
        builder.advanceLexer()

        if (!isIdentifierToken(builder.getTokenType())) {
          builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.type.name"))
          break
        }

        if (!parseReferenceListMember()) break
      }
    }
    else {
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.type.name"))
    }

    referenceList.done(doneToken)
  }

  /**
   * Each reference becomes an EXTENDS_LIST_MEMBER, inside an IMPLEMENTS_LIST too, and the return
   * value mirrors parseQualifiedTypeName.
   */
  protected open fun parseReferenceListMember(): Boolean {
    val startRefMember = builder.mark()
    val result = parser.typeParser.parseQualifiedTypeName()
    if (result) {
      startRefMember.done(JSElementTypes.EXTENDS_LIST_MEMBER)
    }
    else {
      startRefMember.drop()
    }
    return result
  }

  /**
   * Accepts the plain `try {} catch {} finally {}` and a resource form `try (let r = open()) {}`,
   * whose header is a const or let declaration or an expression.
   */
  private fun parseTryStatement() {
    LOG.assertTrue(builder.getTokenType() === JSTokenTypes.TRY_KEYWORD)
    val statement = builder.mark()

    builder.advanceLexer()
    var parseResources = false
    val tokenType = builder.getTokenType()
    if (tokenType === JSTokenTypes.LPAR) {
      parseResources = true
      builder.advanceLexer()

      if (builder.getTokenType() === JSTokenTypes.CONST_KEYWORD || builder.getTokenType() === JSTokenTypes.LET_KEYWORD) {
        val variable = builder.mark()
        // For-context mode skips the trailing semicolon check, so the resource header can end
        // right at ).
        parseVarStatementNoMarker(true, variable)
      }
      else {
        parser.expressionParser.parseExpression()
      }

      val elementType = builder.getTokenType()
      if (elementType !== JSTokenTypes.RPAR) {
        builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.rparen"))
      }
      else {
        builder.advanceLexer()
      }
    }

    parseBlock()

    // Accepts any number of catch clauses, including none.
    while (builder.getTokenType() === JSTokenTypes.CATCH_KEYWORD) {
      parseCatchBlock()
    }

    // finally is consumed only when no resource header was read.
    if (!parseResources && builder.getTokenType() === JSTokenTypes.FINALLY_KEYWORD) {
      builder.advanceLexer()
      parseBlock()
    }

    statement.done(JSElementTypes.TRY_STATEMENT)
  }

  /**
   * Without ( the block follows directly, as in `catch {}`.
   */
  private fun parseCatchBlock() {
    LOG.assertTrue(builder.getTokenType() === JSTokenTypes.CATCH_KEYWORD)
    val block = builder.mark()

    builder.advanceLexer()

    if (builder.getTokenType() === JSTokenTypes.LPAR) {
      builder.advanceLexer()

      val identifierType = builder.getTokenType()

      val parameterElementType = parser.functionParser.parameterType
      // Destructured parameters such as `catch ({message})` go to the expression parser with the
      // function parser's parameter type.
      if (parser.functionParser.willParseDestructuringAssignment()) {
        parser.expressionParser.parseDestructuringElement(parameterElementType, false, false)
      }
      else if (isIdentifierToken(identifierType)) {
        val param = builder.mark()
        builder.advanceLexer()
        // With no type annotation and if following, this is a conditional catch such as `catch (e
        // if e instanceof TypeError)`. The same kind of token as the name must come again, then
        // instanceof, then an identifier.
        if (!parser.typeParser.tryParseType() &&
            builder.getTokenType() === JSTokenTypes.IF_KEYWORD
        ) {
          // conditional catches

          builder.advanceLexer()
          checkMatches(builder, identifierType!!, "javascript.parser.message.expected.identifier")
          checkMatches(builder, JSTokenTypes.INSTANCEOF_KEYWORD, "javascript.parser.message.expected.instanceof")
          checkMatches(builder, JSTokenTypes.IDENTIFIER, "javascript.parser.message.expected.identifier")
        }
        param.done(parameterElementType)
      }
      else {
        builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.parameter.name"))
      }

      checkMatches(builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen")
    }

    parseBlock()

    block.done(JSElementTypes.CATCH_BLOCK)
  }

  /**
   * Unlike return, a line break right after throw is an error, and the semicolon after the
   * expression is optional with no error.
   */
  private fun parseThrowStatement() {
    LOG.assertTrue(builder.getTokenType() === JSTokenTypes.THROW_KEYWORD)
    val statement = builder.mark()

    builder.advanceLexer()

    if (!hasLineTerminatorBefore(builder)) {
      parser.expressionParser.parseExpression()
      checkForSemicolon()
    }
    else {
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
    }

    statement.done(JSElementTypes.THROW_STATEMENT)
  }

  /**
   * A missing ( is reported. The discriminant is skipped only when { follows at once, as in
   * `switch {`.
   */
  private fun parseSwitchStatement() {
    LOG.assertTrue(builder.getTokenType() === JSTokenTypes.SWITCH_KEYWORD)
    val statement = builder.mark()

    builder.advanceLexer()

    if (checkLParBeforeBlock()) {
      parser.expressionParser.parseExpression()
      checkMatches(builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen")
    }

    // hadLBrace records whether { was present; the clause loop runs either way.
    val hadLBrace = checkMatches(builder, JSTokenTypes.LBRACE, "javascript.parser.message.expected.lbrace")

    while (builder.getTokenType() !== JSTokenTypes.RBRACE) {
      // At end of input the statement is closed as it stands; nothing more is consumed.
      if (builder.eof()) {
        builder.error(JavaScriptParserBundle.message("javascript.parser.message.unexpected.end.of.file"))
        statement.done(JSElementTypes.SWITCH_STATEMENT)
        return
      }

      parseCaseOrDefaultClause()
    }

    // } is consumed only when the opening { was seen.
    if (hadLBrace) {
      builder.advanceLexer()
    }

    statement.done(JSElementTypes.SWITCH_STATEMENT)
  }

  /**
   * True when ( was matched, or when it was missing (reported through checkMatches) but the next
   * token is not {, so the caller still parses a condition, as in `while x) {}`. False means input
   * like `while {`, where the condition is skipped.
   */
  private fun checkLParBeforeBlock(): Boolean {
    return checkMatches(builder, JSTokenTypes.LPAR, "javascript.parser.message.expected.lparen") || builder.getTokenType() !== JSTokenTypes.LBRACE
  }

  /**
   * The first token is always consumed, even when it is neither case nor default, so the switch
   * loop moves past stray tokens. Statements are then collected until the next case, default, } or
   * end of input.
   */
  private fun parseCaseOrDefaultClause() {
    val firstToken = builder.getTokenType()
    val clause = builder.mark()

    if (firstToken !== JSTokenTypes.CASE_KEYWORD && firstToken !== JSTokenTypes.DEFAULT_KEYWORD) {
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.case.or.default"))
    }

    builder.advanceLexer()
    if (firstToken === JSTokenTypes.CASE_KEYWORD) {
      parser.expressionParser.parseExpression()
    }
    checkMatches(builder, JSTokenTypes.COLON, "javascript.parser.message.expected.colon")

    while (true) {
      val token = builder.getTokenType()
      if (token == null ||
          token === JSTokenTypes.CASE_KEYWORD ||
          token === JSTokenTypes.DEFAULT_KEYWORD ||
          token === JSTokenTypes.RBRACE
      ) {
        break
      }

      parseStatement()
    }
    clause.done(JSElementTypes.CASE_CLAUSE)
  }

  /**
   * The ( and ) around the object are checked, but parsing goes on if either is missing.
   */
  private fun parseWithStatement() {
    LOG.assertTrue(builder.getTokenType() === JSTokenTypes.WITH_KEYWORD)
    val statement = builder.mark()
    builder.advanceLexer()

    checkMatches(builder, JSTokenTypes.LPAR, "javascript.parser.message.expected.lparen")

    parser.expressionParser.parseExpression()

    checkMatches(builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen")

    parseStatement()

    statement.done(JSElementTypes.WITH_STATEMENT)
  }

  private fun parseReturnStatement() {
    LOG.assertTrue(builder.getTokenType() === JSTokenTypes.RETURN_KEYWORD)
    val statement = builder.mark()

    builder.advanceLexer()

    // A line break right after return ends the statement, so `return` then `x` on the next line
    // gives an empty return followed by a separate statement.
    val hasNewLine = hasLineTerminatorBefore(builder)
    if (!hasNewLine) {
      parser.expressionParser.parseExpressionOptional()
    }

    forceCheckForSemicolon()

    statement.done(JSElementTypes.RETURN_STATEMENT)
  }

  private fun parseBreakStatement() {
    LOG.assertTrue(builder.getTokenType() === JSTokenTypes.BREAK_KEYWORD)
    parseBreakAndContinue(JSElementTypes.BREAK_STATEMENT)
  }

  private fun parseContinueStatement() {
    LOG.assertTrue(builder.getTokenType() === JSTokenTypes.CONTINUE_KEYWORD)
    parseBreakAndContinue(JSElementTypes.CONTINUE_STATEMENT)
  }

  /**
   * A label is taken only on the same line; in `break` followed by a line break and `foo`, foo
   * starts the next statement.
   */
  private fun parseBreakAndContinue(elementType: IElementType) {
    val statement = builder.mark()

    builder.advanceLexer()

    if (!hasLineTerminatorBefore(builder)) {
      if (isIdentifierToken(builder.getTokenType())) {
        builder.advanceLexer()
      }
    }

    forceCheckForSemicolon()

    statement.done(elementType)
  }

  /**
   * Reached only from parseStatement on do, while or for, so the last branch is not expected to
   * run.
   */
  private fun parseIterationStatement() {
    val tokenType = builder.getTokenType()
    if (tokenType === JSTokenTypes.DO_KEYWORD) {
      parseDoWhileStatement()
    }
    else if (tokenType === JSTokenTypes.WHILE_KEYWORD) {
      parseWhileStatement()
    }
    else if (tokenType === JSTokenTypes.FOR_KEYWORD) {
      parseForStatement()
    }
    else {
      LOG.error("Unknown iteration statement")
    }
  }

  /**
   * FOR_IN_STATEMENT covers both for-in and for-of, as parseForLoopHeader reports.
   */
  private fun parseForStatement() {
    LOG.assertTrue(builder.getTokenType() === JSTokenTypes.FOR_KEYWORD)
    val statement = builder.mark()

    val forin = parseForLoopHeader()

    parseStatement()

    statement.done(if (forin) JSElementTypes.FOR_IN_STATEMENT else JSElementTypes.FOR_STATEMENT)
  }

  /**
   * Returns true for in/of loops, and false for three-part loops, headers without parentheses and
   * malformed headers.
   */
  open fun parseForLoopHeader(): Boolean {
    LOG.assertTrue(builder.getTokenType() === JSTokenTypes.FOR_KEYWORD)
    builder.advanceLexer()

    return parseForLoopHeaderCondition()
  }

  protected fun parseForLoopHeaderCondition(): Boolean {
    // `for {` with no parenthesised header returns false at once and leaves the body to
    // parseStatement.
    if (!checkLParBeforeBlock()) {
      return false
    }

    var empty: Boolean
    val firstToken = builder.getTokenType()
    val isUsingDeclaration = this.isUsingDeclaration(true)
    // Declarations use for-initialization mode: no semicolon is demanded, and initializers are
    // parsed with allowIn false, so an in after an initializer ends the declaration instead of
    // joining its expression. The expression path also passes false.
    if (JSTokenTypes.VAR_MODIFIERS_WITHOUT_USING.contains(firstToken) || isUsingDeclaration) {
      parseVarStatementNoMarker(true, startAttributeListOwner())
      empty = false
    }
    else {
      // empty is true when nothing precedes ; or in/of, as in `for (;;)`.
      empty = !parser.expressionParser.parseExpressionOptional(false)
    }

    // in either ordinary for or for in/of loop
    val tt = builder.getTokenType()

    var forInOrOf = false

    // `for (let i = 0; i < n; i++)` takes this branch, which consumes both semicolons plus the
    // optional condition and increment. `for (;;)` passes with both expressions absent. A missing
    // second ; is reported, and the increment is still parsed.
    if (tt === JSTokenTypes.SEMICOLON) {
      // ordinary for
      builder.advanceLexer()

      parser.expressionParser.parseExpressionOptional() // condition

      if (builder.getTokenType() === JSTokenTypes.SEMICOLON) {
        builder.advanceLexer()
      }
      else {
        builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.semicolon"))
      }

      // increment
      parser.expressionParser.parseExpressionOptional()
    }
    else if (tt === JSTokenTypes.IN_KEYWORD || tt === JSTokenTypes.OF_KEYWORD) {
      // for in/of loop
      forInOrOf = true

      // `for (in obj)` has no left side and is reported, but is still parsed as for-in.
      if (empty) {
        builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.forloop.left.hand.side.expression.or.variable.declaration"))
      }

      // `for (using x in obj)` is reported, because using declarations only pair with of.
      if (isUsingDeclaration && builder.getTokenType() === JSTokenTypes.IN_KEYWORD) {
        builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.forloop.using.not.allowed.in.for-in"))
      }

      builder.advanceLexer()
      parser.expressionParser.parseExpression()
    }
    else {
      // Neither ; nor in/of: this is reported, and the header ends with the ) check.
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.forloop.in.or.semicolon"))
    }

    checkMatches(builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen")

    return forInOrOf
  }

  /**
   * The body is parsed even when the condition was skipped for `while {`.
   */
  private fun parseWhileStatement() {
    LOG.assertTrue(builder.getTokenType() === JSTokenTypes.WHILE_KEYWORD)
    val loopStatement = builder.mark()

    builder.advanceLexer()

    if (checkLParBeforeBlock()) {
      parser.expressionParser.parseExpression()
      checkMatches(builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen")
    }

    parseStatement()

    loopStatement.done(JSElementTypes.WHILE_STATEMENT)
  }

  /**
   * After `do body`, the tokens while, ( and ) are each checked in turn. The closing semicolon is
   * optional, so `do x; while (c) y` parses y as the next statement.
   */
  private fun parseDoWhileStatement() {
    LOG.assertTrue(builder.getTokenType() === JSTokenTypes.DO_KEYWORD)
    val loopStatement = builder.mark()

    builder.advanceLexer()
    parseStatement()

    checkMatches(builder, JSTokenTypes.WHILE_KEYWORD, "javascript.parser.message.expected.while.keyword")
    checkMatches(builder, JSTokenTypes.LPAR, "javascript.parser.message.expected.lparen")

    parser.expressionParser.parseExpression()
    checkMatches(builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen")
    checkForSemicolon()
    loopStatement.done(JSElementTypes.DOWHILE_STATEMENT)
  }

  /**
   * Else-if chains are handled in a loop: each if whose else is followed by another if keeps its
   * marker open in ifMarkers, and the loop moves on to the inner if. For `if (a) x; else if (b) y;
   * else z;`, the first marker stays open, the second closes after z, then the first closes,
   * giving a nested pair of IF_STATEMENTs.
   */
  private fun parseIfStatement() { // instead of recursive calls
    var ifMarkers: ArrayList<PsiBuilder.Marker>? = null

    while (true) {
      LOG.assertTrue(builder.getTokenType() === JSTokenTypes.IF_KEYWORD)

      val ifStatement = builder.mark()
      parseIfStatementHeader()
      parseStatement()

      // No else means this if is complete; outer chain markers are closed after the loop.
      if (builder.getTokenType() !== JSTokenTypes.ELSE_KEYWORD) {
        ifStatement.done(JSElementTypes.IF_STATEMENT)
        break
      }

      builder.advanceLexer()

      // A plain else ends the chain, and its statement belongs to the innermost if.
      if (builder.getTokenType() !== JSTokenTypes.IF_KEYWORD) {
        parseStatement()

        ifStatement.done(JSElementTypes.IF_STATEMENT)

        break
      }
      else {
        if (ifMarkers == null) ifMarkers = ArrayList<PsiBuilder.Marker>()

        // Once MAX_TREE_DEPTH markers are held, later links are dropped, so their tokens become
        // children of the last kept if instead of adding depth. The chain is still parsed to its
        // end.
        if (ifMarkers.size < MAX_TREE_DEPTH) {
          ifMarkers.add(ifStatement)
        }
        else {
          // too deep else-if chains are not nested any further
          ifStatement.drop()
        }
      }
    }

    if (ifMarkers != null) {
      // Closed innermost first, because builder markers must be completed in reverse order of
      // creation to nest.
      for (i in ifMarkers.indices.reversed()) {
        ifMarkers[i].done(JSElementTypes.IF_STATEMENT)
      }
    }
  }

  /**
   * Shared if header; `if {` skips the condition as switch and while do. Any || or == tokens left
   * after the expression are consumed one at a time before the ) check.
   */
  fun parseIfStatementHeader() {
    LOG.assertTrue(builder.getTokenType() === JSTokenTypes.IF_KEYWORD)
    builder.advanceLexer()

    if (!checkLParBeforeBlock()) return

    parser.expressionParser.parseExpression()

    while (builder.getTokenType() === JSTokenTypes.OROR ||
           builder.getTokenType() === JSTokenTypes.EQEQ
    ) {
      builder.advanceLexer()
    }

    checkMatches(builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen")
  }

  protected fun parseEmptyStatement() {
    LOG.assertTrue(builder.getTokenType() === JSTokenTypes.SEMICOLON)
    val statement = builder.mark()
    builder.advanceLexer()
    statement.done(JSElementTypes.EMPTY_STATEMENT)
  }

  /**
   * The caller must be on a var modifier, or on await followed by using, as asserted. Any value
   * under withinInterfaceKey makes the declaration be reported, but it is still parsed.
   */
  protected fun parseVarStatementNoMarker(
    inForInitializationContext: Boolean,
    variable: PsiBuilder.Marker,
  ) {
    val isAwait = JSTokenTypes.AWAIT_KEYWORD === builder.getTokenType()
    LOG.assertTrue(
      JSTokenTypes.VAR_MODIFIERS.contains(builder.getTokenType())
      || isAwait && JSTokenTypes.USING_KEYWORD === builder.lookAhead(1)
    )
    if (builder.getUserData(withinInterfaceKey) != null) {
      builder.error(JavaScriptParserBundle.message("interface.should.have.no.variable.declarations"))
    }

    // Consumes the keyword, plus using after await, before the declaration list.
    builder.advanceLexer()
    if (isAwait && builder.getTokenType() === JSTokenTypes.USING_KEYWORD) {
      builder.advanceLexer()
    }
    parseVarList(inForInitializationContext)

    // In for initializers the semicolon belongs to the loop header, so it is not checked here.
    if (!inForInitializationContext) forceCheckForSemicolon()
    variable.done(JSElementTypes.VAR_STATEMENT)
    variable.setCustomEdgeTokenBinders(
      INCLUDE_DOC_COMMENT_AT_LEFT,
      WhitespacesBinders.DEFAULT_RIGHT_BINDER
    )
  }

  /**
   * A do-while, so at least one declaration is parsed. On later rounds the comma check always
   * matches, because the loop condition has just seen a comma.
   */
  protected fun parseVarList(inForInitializationContext: Boolean) {
    var first = true

    do {
      if (first) {
        first = false
      }
      else {
        checkMatches(builder, JSTokenTypes.COMMA, "javascript.parser.message.expected.comma")
      }

      parseVarDeclaration(this.variableElementType, true, !inForInitializationContext)
    }
    while (builder.getTokenType() === JSTokenTypes.COMMA)
  }

  /**
   * Consumes a semicolon if one is present and never reports an error.
   */
  fun checkForSemicolon(): Boolean {
    val tokenType = builder.getTokenType()
    if (tokenType === JSTokenTypes.SEMICOLON) {
      builder.advanceLexer()
      return true
    }

    return false
  }

  /**
   * Automatic semicolon rule: a missing ; is an error only when the next token is on the same
   * line. `a = 1 b = 2` is reported, while a line break after 1 is accepted.
   */
  fun forceCheckForSemicolon() {
    val b = checkForSemicolon()
    if (!b && !hasLineTerminatorBefore(builder)) {
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.newline.or.semicolon"))
    }
  }

  /**
   * Destructuring patterns are passed on whole. Otherwise it parses a name, an optional type
   * annotation when allowTypeDeclaration is set, and an optional = initializer parsed with
   * allowIn.
   */
  fun parseVarDeclaration(
    varType: IElementType,
    allowTypeDeclaration: Boolean,
    allowIn: Boolean,
  ) {
    if (parser.functionParser.willParseDestructuringAssignment()) {
      parser.expressionParser.parseDestructuringElement(varType, true, false)
      return
    }

    val variable = builder.mark()

    // parseVarName drops the marker itself on failure, so the method returns without calling done.
    if (!parseVarName(variable)) return

    if (allowTypeDeclaration) {
      parser.typeParser.tryParseType()
    }

    if (builder.getTokenType() === JSTokenTypes.EQ) {
      parseVariableInitializer(allowIn)
    }

    variable.done(varType)
    variable.setCustomEdgeTokenBinders(
      INCLUDE_DOC_COMMENT_AT_LEFT,
      WhitespacesBinders.DEFAULT_RIGHT_BINDER
    )
  }

  /**
   * Element type used for every declaration in parseVarList; dialects override it.
   */
  open val variableElementType: IElementType
    get() {
      return JSElementTypes.VARIABLE
    }

  /**
   * A non-identifier is reported and still skipped, so the name position always advances by one
   * token.
   */
  protected open fun parseVarName(variable: PsiBuilder.Marker): Boolean {
    if (!isIdentifierToken(builder.getTokenType())) {
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.variable.name"))
      builder.advanceLexer()
      variable.drop()

      return false
    }

    builder.advanceLexer()

    return true
  }

  /**
   * True only when the key holds true; parseBlockBodyDeeply sets it and later restores the
   * previous value.
   */
  protected fun isBlockBodyContext(): Boolean {
    return builder.getUserData(IS_BLOCK_BODY_CONTEXT) == true
  }

  /**
   * Precondition: the current token is =. A missing right-hand side, as in `let x = ;`, is
   * reported.
   */
  protected fun parseVariableInitializer(allowIn: Boolean) {
    LOG.assertTrue(builder.getTokenType() === JSTokenTypes.EQ)
    builder.advanceLexer()

    if (!parser.expressionParser.parseAssignmentExpression(allowIn)) {
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
    }
  }

  /**
   * Function bodies default to the collapsed block of parseBlock.
   */
  open fun parseFunctionBody(): Boolean {
    return parseBlock()
  }

  /**
   * Accepts only identifier tokens; checkIdentifierName below also takes keyword names. Both
   * advance only on success.
   */
  protected fun checkIdentifier(): Boolean {
    if (isIdentifierToken(builder.getTokenType())) {
      builder.advanceLexer()
      return true
    }
    builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.identifier"))
    return false
  }

  protected fun checkIdentifierName(): Boolean {
    val type = builder.getTokenType()
    if (JSKeywordSets.IDENTIFIER_NAMES.contains(type)) {
      builder.advanceLexer()
      return true
    }
    builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.name"))
    return false
  }

  /**
   * Builds FROM_CLAUSE even when the string is missing. The literal text is read before advancing
   * because getTokenText refers to the current token, and any validation message is reported after
   * the literal.
   */
  protected fun parseES6FromDeclaration() {
    if (builder.getTokenType() !== JSTokenTypes.FROM_KEYWORD) {
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.from"))
      return
    }

    val from = builder.mark()
    builder.advanceLexer()

    if (!JSTokenTypes.STRING_LITERALS.contains(builder.getTokenType())) {
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.string.literal"))
      from.done(JSElementTypes.FROM_CLAUSE)
      return
    }
    val tokenText = builder.getTokenText()
    val literalError = ExpressionParser.validateLiteralText(tokenText!!)
    builder.advanceLexer()

    if (literalError != null) builder.error(literalError)

    from.done(JSElementTypes.FROM_CLAUSE)
  }

  /**
   * Import attributes after a module string, written `with { type: "json" }` or with assert. A
   * line break before the keyword means there is no clause. Entries are key: string pairs
   * separated by commas; `{}` and a trailing comma are accepted because the loop checks for }
   * again after each comma.
   */
  private fun parseWithClause() {
    if (hasLineTerminatorBefore(builder)) return

    val firstToken = builder.getTokenType()
    if (firstToken !== JSTokenTypes.ASSERT_KEYWORD && firstToken !== JSTokenTypes.WITH_KEYWORD) return

    val withClause = builder.mark()
    builder.advanceLexer()
    // A missing { closes the clause right away.
    if (!checkMatches(builder, JSTokenTypes.LBRACE, "javascript.parser.message.expected.lbrace")) {
      withClause.done(JSElementTypes.WITH_CLAUSE)
      return
    }

    while (builder.getTokenType() !== JSTokenTypes.RBRACE) {
      val withEntry = builder.mark()
      val assertionKey = builder.getTokenType()
      // A bad key ends the clause with the entry closed as it stands, and the } check below
      // reports what follows.
      if (assertionKey !== JSTokenTypes.STRING_LITERAL && !parser.isIdentifierName(assertionKey)) {
        builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.identifier.string.literal.or.rbrace"))
        withEntry.done(JSElementTypes.WITH_ENTRY)
        break
      }
      // a key that is a keyword (e.g. `type`) is a name here, as in an object literal
      if (assertionKey !== JSTokenTypes.STRING_LITERAL) builder.remapCurrentToken(JSTokenTypes.IDENTIFIER)
      builder.advanceLexer()

      if (!checkMatches(builder, JSTokenTypes.COLON, "javascript.parser.message.expected.colon")) {
        withEntry.done(JSElementTypes.WITH_ENTRY)
        break
      }

      if (!checkMatches(builder, JSTokenTypes.STRING_LITERAL, "javascript.parser.message.expected.string.literal")) {
        withEntry.done(JSElementTypes.WITH_ENTRY)
        break
      }

      withEntry.done(JSElementTypes.WITH_ENTRY)

      // No comma means the list is over; the final } is checked after the loop.
      if (builder.getTokenType() !== JSTokenTypes.COMMA) break
      builder.advanceLexer()
    }

    checkMatches(builder, JSTokenTypes.RBRACE, "javascript.parser.message.expected.rbrace")
    withClause.done(JSElementTypes.WITH_CLAUSE)
  }

  protected open fun tryParseES6ExportStatement(): Boolean {
    return tryParseES6ExportStatement(builder.mark())
  }

  /**
   * Handles `export *`, `export {`, `export name from` or `export name,`, and `export default`.
   * For anything else the marker is dropped and false tells the caller to parse the export another
   * way. When shouldParseTypeExports accepts the second token, the third token decides the branch,
   * and both export and that token are consumed before the body.
   */
  protected fun tryParseES6ExportStatement(marker: PsiBuilder.Marker): Boolean {
    LOG.assertTrue(builder.getTokenType() === JSTokenTypes.EXPORT_KEYWORD)
    var lookAhead = builder.lookAhead(1)
    val parseTypeExports = shouldParseTypeExports(lookAhead)
    if (parseTypeExports) {
      lookAhead = builder.lookAhead(2)
    }
    if (lookAhead === JSTokenTypes.MULT || lookAhead === JSTokenTypes.LBRACE || isExportDefaultBinding) {
      builder.advanceLexer()
      if (parseTypeExports) {
        builder.advanceLexer()
      }
      parseES6ExportDeclarationBody(marker)
    }
    else if (lookAhead === JSTokenTypes.DEFAULT_KEYWORD) {
      // export default is passed on with export still current; the callee consumes both keywords.
      parseES6ExportDefaultAssignmentNoMarker(marker)
    }
    else {
      marker.drop()

      return false
    }
    return true
  }

  /**
   * Matches `export name from "m"` or `export name, {...}`: an identifier or default followed by
   * from or a comma.
   */
  protected open val isExportDefaultBinding: Boolean
    get() {
      val identifier = builder.lookAhead(1)
      if (isIdentifierToken(identifier) || identifier === JSTokenTypes.DEFAULT_KEYWORD) {
        val lookAhead = builder.lookAhead(2)
        return lookAhead === JSTokenTypes.FROM_KEYWORD || lookAhead === JSTokenTypes.COMMA
      }
      return false
    }

  /**
   * Three shapes: `import "m"` with no bindings, `import from "m"` (reported as missing an
   * imported value) and `import clause from "m"`. needError is set when the clause imported
   * nothing, and the error is added after the from and with checks.
   */
  protected open fun parseES6ImportStatement() {
    val importDeclaration = builder.mark()

    LOG.assertTrue(builder.getTokenType() === JSTokenTypes.IMPORT_KEYWORD)
    builder.advanceLexer()

    var needError: Boolean
    if (JSTokenTypes.STRING_LITERALS.contains(builder.getTokenType())) {
      needError = false

      val tokenText = builder.getTokenText()
      val literalError = ExpressionParser.validateLiteralText(tokenText!!)
      builder.advanceLexer()
      if (literalError != null) builder.error(literalError)
      parseWithClause()
    }
    else {
      if (builder.getTokenType() === JSTokenTypes.FROM_KEYWORD && JSTokenTypes.STRING_LITERALS.contains(builder.lookAhead(1))) {
        needError = false
        builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.import.value"))
      }
      else {
        needError = !parseES6ImportClause()
      }
      parseES6FromDeclaration()
      parseWithClause()
    }
    if (needError) {
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.identifier.string.literal.or.lbrace"))
    }
    forceCheckForSemicolon()

    importDeclaration.done(JSElementTypes.IMPORT_DECLARATION)
  }

  /** @return lookahead to see if import/export should be parsed as type import.
   */
  protected open fun shouldParseTypeExports(type: IElementType?): Boolean {
    return false
  }

  /** @return lookahead to see if import/export should be parsed as type import.
   */
  protected open fun shouldParseTypeImports(type: IElementType?): Boolean {
    return false
  }

  /**
   * ES6ImportClause:
   * ImportedDefaultBinding "," Import
   * ImportedDefaultBinding "," NameSpaceImport
   * ImportedDefaultBinding "," NamedImports
   * ImportedDefaultBinding
   * NameSpaceImport
   * NamedImports
   *
   * Returns true if something is imported
   */
  protected fun parseES6ImportClause(): Boolean {
    // When a dialect treats the current token as a type-import marker, it is skipped only if
    // something importable follows: `*`, `{`, an identifier, or from followed by a non-string. In
    // `import type from 'm'` the word stays and is parsed as the default binding.
    if (shouldParseTypeImports(builder.getTokenType())) {
      val secondToken = builder.lookAhead(1)
      // Import type * as x from 'x' should be parsed as object namespace.
      val advance: Boolean
      if (secondToken === JSTokenTypes.FROM_KEYWORD) {
        // Import type from 'module' should be parsed as (default object) import
        advance = builder.lookAhead(2) != JSTokenTypes.STRING_LITERAL
      }
      else {
        advance = secondToken === JSTokenTypes.MULT || secondToken === JSTokenTypes.LBRACE || isIdentifierToken(secondToken)
      }
      if (advance) {
        builder.advanceLexer()
      }
    }
    else {
      // `import defer * as ns from "m"` and `import source x from "m"` are recognised only with
      // exactly these token sequences; the keyword is skipped and one binding is parsed.
      if (builder.getTokenType() == JSTokenTypes.DEFER_KEYWORD && builder.lookAhead(1) == JSTokenTypes.MULT) {
        builder.advanceLexer()
        parseES6NamespaceImport()
        return true
      }
      else if (builder.getTokenType() == JSTokenTypes.SOURCE_KEYWORD &&
               isIdentifierToken(builder.lookAhead(1)) &&
               builder.lookAhead(2) == JSTokenTypes.FROM_KEYWORD && builder.lookAhead(3) == JSTokenTypes.STRING_LITERAL
      ) {
        builder.advanceLexer()
        parseES6ImportedBinding()
        return true
      }
    }

    var parsedAnything = false

    var expectedComma = false

    // Default binding first. If no comma follows, a later { or * is still parsed but reported as
    // missing a comma, as in `import a {b} from "m"`.
    if (isIdentifierToken(builder.getTokenType())) {
      parsedAnything = true

      parseES6ImportedBinding()

      if (builder.getTokenType() === JSTokenTypes.COMMA) {
        builder.advanceLexer()
      }
      else {
        expectedComma = true
      }
    }

    if (builder.getTokenType() === JSTokenTypes.LBRACE || builder.getTokenType() === JSTokenTypes.MULT) {
      parsedAnything = true

      if (expectedComma) builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.comma"))

      if (builder.getTokenType() === JSTokenTypes.LBRACE) {
        val list = builder.mark()
        parseES6ImportOrExportNamedList(true)
        list.done(JSElementTypes.NAMED_IMPORTS)
      }
      else {
        parseES6NamespaceImport()
      }
    }

    return parsedAnything
  }

  protected fun parseES6ImportedBinding() {
    LOG.assertTrue(isIdentifierToken(builder.getTokenType()))

    val importedBinding = builder.mark()
    builder.advanceLexer()

    importedBinding.done(JSElementTypes.IMPORTED_BINDING)
  }

  /**
   * Namespace import `* as name`. If as is missing, the name check is skipped, and the binding
   * element is built either way.
   */
  protected fun parseES6NamespaceImport() {
    LOG.assertTrue(builder.getTokenType() === JSTokenTypes.MULT)
    val importedBinding = builder.mark()
    builder.advanceLexer()
    if (checkMatches(builder, JSTokenTypes.AS_KEYWORD, "javascript.parser.message.expected.as")) {
      checkIdentifier()
    }

    importedBinding.done(JSElementTypes.IMPORTED_BINDING)
  }

  /**
   * Two passes. The first recovers from missing commas and keeps going. Only when a specifier
   * cannot even start does it rewind and reparse with stopOnFirstError, which stops at the first
   * missing comma or missing required alias.
   */
  protected fun parseES6ImportOrExportNamedList(isImportClause: Boolean) {
    val marker = builder.mark()
    if (!tryParseES6ImportOrExportNamedList(isImportClause, false)) {
      marker.rollbackTo()
      tryParseES6ImportOrExportNamedList(isImportClause, true)
    }
    else {
      marker.drop()
    }
  }

  /**
   * Returns false only when a specifier fails to start. Otherwise it returns true after }, or, in
   * the stopping pass, after reporting that a comma or } was expected. Stray commas are reported
   * and skipped, so `{ , a }` still yields specifier a.
   */
  private fun tryParseES6ImportOrExportNamedList(isImportClause: Boolean, stopOnFirstError: Boolean): Boolean {
    assert(builder.getTokenType() === JSTokenTypes.LBRACE)
    builder.advanceLexer()

    while (true) {
      if (builder.getTokenType() === JSTokenTypes.RBRACE) {
        builder.advanceLexer()
        return true
      }

      if (builder.getTokenType() === JSTokenTypes.COMMA) {
        builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.import.specifier"))
        builder.advanceLexer()
        continue
      }

      advanceIfAt()

      val marker = builder.mark()

      if (!parseES6ImportOrExportSpecifier(isImportClause, marker, stopOnFirstError)) {
        return false
      }

      val nextToken = builder.getTokenType()
      if (nextToken === JSTokenTypes.COMMA) {
        builder.advanceLexer()
      }
      else if (nextToken !== JSTokenTypes.RBRACE) {
        if (stopOnFirstError) break
        builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.comma"))
      }
    }

    builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.comma.or.rbrace"))
    return true
  }

  /**
   * aliasRequired holds for names that are not identifiers, other than default: `{ if as x }`
   * needs as, while `{ default }` does not. Import aliases must be identifiers; export aliases may
   * also be string literals or any identifier name.
   */
  protected open fun parseES6ImportOrExportSpecifier(
    isImport: Boolean,
    marker: PsiBuilder.Marker,
    stopOnFirstError: Boolean,
  ): Boolean {
    val firstToken = builder.getTokenType()
    if (!JSKeywordSets.IDENTIFIER_NAMES.contains(firstToken) && firstToken !== JSTokenTypes.STRING_LITERAL) {
      marker.drop()

      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.name"))
      return false
    }

    val aliasRequired = !isIdentifierToken(firstToken) && (firstToken !== JSTokenTypes.DEFAULT_KEYWORD)
    // In the stopping pass, a required alias that is absent fails at once instead of being
    // reported later.
    if (stopOnFirstError && aliasRequired && builder.lookAhead(1) !== JSTokenTypes.AS_KEYWORD) {
      marker.drop()

      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.name"))
      return false
    }

    builder.advanceLexer()

    if (builder.getTokenType() === JSTokenTypes.AS_KEYWORD) {
      val alias = builder.mark()
      builder.advanceLexer()
      // export * as @Component
      advanceIfAt()
      if (isImport) {
        checkIdentifier()
      }
      else if (builder.getTokenType() === JSTokenTypes.STRING_LITERAL) {
        builder.advanceLexer()
      }
      else {
        checkIdentifierName()
      }
      alias.done(if (isImport) JSElementTypes.IMPORT_SPECIFIER_ALIAS else JSElementTypes.EXPORT_SPECIFIER_ALIAS)
    }
    else if (aliasRequired) {
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.as"))
    }

    marker.done(if (isImport) JSElementTypes.IMPORT_SPECIFIER else JSElementTypes.EXPORT_SPECIFIER)
    marker.setCustomEdgeTokenBinders(INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER)
    return true
  }

  /**
   * @ is skipped only when a name follows it.
   */
  private fun advanceIfAt() {
    if (builder.getTokenType() === JSTokenTypes.AT && JSKeywordSets.IDENTIFIER_NAMES.contains(builder.lookAhead(1))) {
      builder.advanceLexer()
    }
  }

  /**
   * Entered after export and any type marker. A leading name or * sets isFromRequired; a name with
   * no comma after it clears isNextElementRequired. So `export a from "m"` skips the * and { step,
   * `export { a }` needs no from, and `export * as ns from "m"` builds NAMESPACE_EXPORT.
   */
  protected fun parseES6ExportDeclarationBody(exportDeclaration: PsiBuilder.Marker) {
    var isFromRequired = false
    var isNextElementRequired = true
    if (JSKeywordSets.IDENTIFIER_NAMES.contains(builder.getTokenType())) {
      val exportedDefaultBinding = builder.mark()
      builder.advanceLexer()
      exportedDefaultBinding.done(JSElementTypes.EXPORTED_DEFAULT_BINDING)
      isFromRequired = true
      if (builder.getTokenType() === JSTokenTypes.COMMA) {
        builder.advanceLexer()
      }
      else {
        isNextElementRequired = false
      }
    }

    if (builder.getTokenType() === JSTokenTypes.MULT) {
      isFromRequired = true
      if (isNamespaceExport()) {
        val namespaceExport = builder.mark()
        // The two advances skip * and as; the exported name may be any identifier name.
        builder.advanceLexer()
        builder.advanceLexer()
        checkIdentifierName()
        namespaceExport.done(JSElementTypes.NAMESPACE_EXPORT)
      }
      else {
        builder.advanceLexer()
      }
    }
    else if (builder.getTokenType() === JSTokenTypes.LBRACE) {
      parseES6ImportOrExportNamedList(false)
    }
    else if (isNextElementRequired) {
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.mult.or.lbrace"))
    }

    // A from clause is parsed whenever it is required or present, so `export { a } from "m"`
    // re-exports.
    if (isFromRequired || builder.getTokenType() === JSTokenTypes.FROM_KEYWORD) {
      parseES6FromDeclaration()
      parseWithClause()
    }

    forceCheckForSemicolon()

    exportDeclaration.done(JSElementTypes.EXPORT_DECLARATION)
  }

  protected fun isNamespaceExport(): Boolean {
    return builder.lookAhead(1) === JSTokenTypes.AS_KEYWORD
  }

  /**
   * Precondition: export then default are current, and both are consumed inside the
   * EXPORT_DEFAULT_ASSIGNMENT element.
   */
  private fun parseES6ExportDefaultAssignmentNoMarker(marker: PsiBuilder.Marker) {
    LOG.assertTrue(builder.getTokenType() === JSTokenTypes.EXPORT_KEYWORD)
    builder.advanceLexer()
    LOG.assertTrue(builder.getTokenType() === JSTokenTypes.DEFAULT_KEYWORD)
    builder.advanceLexer()
    parseES6ExportDefaultAssignmentBody()
    forceCheckForSemicolon()
    marker.done(JSElementTypes.EXPORT_DEFAULT_ASSIGNMENT)
    marker.setCustomEdgeTokenBinders(
      INCLUDE_DOC_COMMENT_AT_LEFT,
      WhitespacesBinders.DEFAULT_RIGHT_BINDER
    )
  }

  /**
   * A class gets an empty attribute list and is parsed as a class expression with its name
   * optional, so `export default class {}` is accepted. function goes to the function-expression
   * parser, and anything else to parseAssignmentExpression with false.
   */
  protected open fun parseES6ExportDefaultAssignmentBody() {
    if (builder.getTokenType() === JSTokenTypes.CLASS_KEYWORD) {
      val classMarker = builder.mark()

      val modifierList = builder.mark()
      modifierList.done(parser.functionParser.attributeListElementType)

      parseClassNoMarker(classMarker, true, true)
    }
    else if (builder.getTokenType() === JSTokenTypes.FUNCTION_KEYWORD) {
      parser.functionParser.parseFunctionExpression()
    }
    else {
      parser.expressionParser.parseAssignmentExpression(false)
    }
  }

  /**
   * Unlike parseBlock, no block element is created: each statement becomes a child of whatever
   * marker the caller has open. At end of input the missing } is reported and the method returns.
   */
  protected fun parseBlockAndAttachStatementsDirectly() {
    if (builder.getTokenType() !== JSTokenTypes.LBRACE) {
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.lbrace"))
      return
    }

    builder.advanceLexer()

    while (builder.getTokenType() !== JSTokenTypes.RBRACE) {
      if (builder.eof()) {
        builder.error(JavaScriptParserBundle.message("javascript.parser.message.missing.rbrace"))
        return
      }
      parseStatement()
    }
    builder.advanceLexer()
  }

  /**
   * @return complete
   */
  open fun parseBlock(): Boolean {
    if (builder.getTokenType() !== JSTokenTypes.LBRACE) {
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.lbrace"))
      return false
    }

    // The inner statements are not parsed here. The block's raw tokens are counted, skipped in one
    // step and collapsed into a single element, so they get no elements of their own at this
    // point.
    val block = builder.mark()

    val pair = findParserPosToParseBlockUntil()
    val pos = pair.first
    val completeBlocks = pair.second

    // rawAdvanceLexer moves by raw positions, which include whitespace and comments, matching what
    // rawLookup counted.
    builder.rawAdvanceLexer(pos)

    if (!completeBlocks) {
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.missing.rbrace"))
    }
    // The block element type depends on the language and on whether the builder is in an async or
    // generator context.
    val blockElementType =
      JSBlockStatementElementTypeFactory.getBlockStatementElementType(parser.getLanguage(), JSParsingContextUtil.isAsyncContext(builder), JSParsingContextUtil.isGeneratorContext(builder))
    block.collapse(blockElementType)

    return completeBlocks
  }

  /**
   * Parses every statement of a block into the current tree, with IS_BLOCK_BODY_CONTEXT set so
   * parseStatement leaves a stray } to this loop. With stopAfterFirstRBrace the offset limit is 0,
   * so the loop stops after the first } it consumes. Otherwise the limit is Int.MAX_VALUE, so no }
   * stops it and parsing runs to end of input.
   */
  fun parseBlockBodyDeeply(stopAfterFirstRBrace: Boolean) {
    val stopAfterOffset = if (stopAfterFirstRBrace) 0 else Int.MAX_VALUE

    // A missing { is reported, but one token is still skipped as if it were the brace.
    if (builder.getTokenType() !== JSTokenTypes.LBRACE) {
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.lbrace"))
    }

    builder.advanceLexer()
    val prevIsBlockBodyContext = builder.getUserData(IS_BLOCK_BODY_CONTEXT)
    builder.putUserData(IS_BLOCK_BODY_CONTEXT, true)
    var rBraceFound = false
    while (!builder.eof()) {
      if (builder.getTokenType() !== JSTokenTypes.RBRACE) {
        parseStatement()
      }
      else {
        builder.advanceLexer()
        rBraceFound = true
        if (builder.getCurrentOffset() > stopAfterOffset) break
      }
    }
    // Restores the outer value so enclosing calls keep their own context.
    builder.putUserData(IS_BLOCK_BODY_CONTEXT, prevIsBlockBodyContext)

    if (!rBraceFound) {
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.missing.rbrace"))
    }
  }

  // [pos, complete]
  private fun findParserPosToParseBlockUntil(): Pair<Int, Boolean> {
    // Returns the number of raw tokens in the block that starts at the current {, and the
    // completeness flag from JSLexerUtil.advanceBlockStatement. Without a { it returns zero tokens
    // marked complete.
    if (builder.getTokenType() !== JSTokenTypes.LBRACE) {
      return Pair.pair(0, true)
    }

    var pos = 0
    // A lazy sequence that increments pos for each token it hands out, so pos ends equal to the
    // number of tokens the lexer util pulled. For example, pulling the six raw tokens of `{ a; }`
    // ({, space, a, ;, space, }) leaves pos at 6. rawLookup returning null ends the sequence.
    val iterator = iterator {
      var type: IElementType? = builder.rawLookup(pos)
      while (type != null) {
        pos++
        yield(type)
        type = builder.rawLookup(pos)
      }
    }

    val completeBlocks = JSLexerUtil.advanceBlockStatement(iterator)

    return Pair.pair(pos, completeBlocks)
  }

  companion object {
    @JvmField
    val LOG: Logger = Logger.getInstance(StatementParser::class.java)

    /**
     * Any value under this key marks parsing inside an interface, and parseVarStatementNoMarker
     * then reports variable declarations.
     */
    @JvmField
    val withinInterfaceKey: Key<String> = Key.create("within.interface")

    /**
     * parseBlockBodyDeeply sets this to true. parseStatement tests it for non-null, and
     * isBlockBodyContext tests it for true.
     */
    @JvmField
    val IS_BLOCK_BODY_CONTEXT: Key<Boolean> = Key.create("js.block.body.context")

    /**
     * of is removed so that `for (using of ...)` is not read as a using declaration named of.
     */
    private val USING_DECLARATION_BINDING_ID_TOKENS_FOR_LOOP: TokenSet = TokenSet.andNot(JSKeywordSets.ES6_IDENTIFIER_TOKENS_SET, TokenSet.create(JSTokenTypes.OF_KEYWORD))

    /**
     * Var modifiers together with function, class, async, type and opaque; protected so subclasses
     * can use it.
     */
    @JvmField
    protected val EXPORTABLE_ELEMENTS_KEYWORDS: TokenSet =
      TokenSet.orSet(
        JSTokenTypes.VAR_MODIFIERS,
        TokenSet.create(
          JSTokenTypes.FUNCTION_KEYWORD,
          JSTokenTypes.CLASS_KEYWORD,
          JSTokenTypes.ASYNC_KEYWORD,
          JSTokenTypes.TYPE_KEYWORD,
          JSTokenTypes.OPAQUE_KEYWORD
        )
      )
  }
}
