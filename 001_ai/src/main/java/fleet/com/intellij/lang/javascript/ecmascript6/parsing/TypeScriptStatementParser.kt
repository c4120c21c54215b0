/*
 * Parses TypeScript-only statements and class members on top of the ES6 statement parser, and
 * hands every other construct to the superclass. parseStatement and
 * parseDialectSpecificSourceElements look at the current token, and sometimes the next one, to
 * pick a construct. That construct can be an import-equals declaration, `export =`, `export as
 * namespace`, a namespace/module/global block, a type alias or an interface. Each construct opens
 * or receives a PsiBuilder marker, consumes tokens and must finish that marker with done or drop
 * before returning. parseModuleNoMarker temporarily changes the builder's methodsEmptinessKey user
 * data and restores it in a finally block. The companion's static parseTypeAlias and
 * parseInterface take the builder and parser as arguments, so callers other than this class can
 * reuse them.
 */
package fleet.com.intellij.lang.javascript.ecmascript6.parsing

import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.lang.WhitespacesBinders
import fleet.com.intellij.lang.ecmascript6.parsing.ES6Parser
import fleet.com.intellij.lang.ecmascript6.parsing.ES6StatementParser
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSKeywordSets
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.lang.javascript.JavaScriptParserBundle
import fleet.com.intellij.lang.javascript.parsing.FunctionParser
import fleet.com.intellij.lang.javascript.parsing.JavaScriptParserBase
import fleet.com.intellij.lang.javascript.parsing.StatementParser
import fleet.com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructure
import fleet.com.intellij.lang.typescript.BasicTypeScriptElementTypes
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.util.SmartList

import java.util.EnumSet
import java.util.function.Predicate

import kotlin.jvm.JvmStatic

/**
 * The class-level and member-level overrides below change which tokens count as names, modifiers
 * or optional markers, so that `?`, `!`, `implements` and `type` are accepted where TypeScript
 * allows them.
 */
open class TypeScriptStatementParser(parser: TypeScriptParser) : ES6StatementParser<TypeScriptParser>(parser) {
  override fun parseStatement() {
    val firstToken = builder.getTokenType()
    val lookahead = builder.lookAhead(1)

    // `import(` and `import.` are excluded here so that dynamic imports and `import.meta` reach
    // the superclass as expressions rather than import statements.
    if (firstToken === JSTokenTypes.IMPORT_KEYWORD && builder.lookAhead(1) !== JSTokenTypes.LPAR && builder.lookAhead(1) !== JSTokenTypes.DOT) {
      parseES6ImportStatement()
    }
    else if (firstToken === JSTokenTypes.EXPORT_KEYWORD && tryParseES6ExportStatement()) {
    }
    else if ((JSKeywordSets.MODULES.contains(firstToken) && (isIdentifierToken(lookahead) || JSTokenTypes.STRING_LITERALS.contains(
        lookahead))
              || firstToken === JSTokenTypes.GLOBAL_KEYWORD && lookahead === JSTokenTypes.LBRACE)
    ) {
      // Reached for `namespace A {`, `module "m"` or `global {`; a bare `global` not followed by
      // `{` falls through to the superclass.
      val marker = startAttributeListOwner()
      parseModuleNoMarker(marker)
    }
    else if (firstToken === JSTokenTypes.TYPE_KEYWORD && isIdentifierToken(lookahead)) {
      // Requiring an identifier after `type` keeps code such as `type = 1`, where `type` is an
      // ordinary name, out of the alias path.
      val marker = startAttributeListOwner()
      parseTypeAlias(marker)
    }
    else if (firstToken === JSTokenTypes.INTERFACE_KEYWORD && isIdentifierToken(lookahead)) {
      val marker = startAttributeListOwner()
      parseInterfaceNoMarker(marker)
    }
    else {
      // Anything not recognised above, including `export` forms that tryParseES6ExportStatement
      // rejected, goes to the ES6 parser.
      super.parseStatement()
    }
  }

  /**
   * Lets `export type { ... }` be treated as a type-only export; any other token keeps the plain
   * ES6 handling.
   */
  override fun shouldParseTypeExports(type: IElementType?): Boolean {
    return type === JSTokenTypes.TYPE_KEYWORD
  }

  override fun shouldParseTypeImports(type: IElementType?): Boolean {
    return type === JSTokenTypes.TYPE_KEYWORD
  }


  private fun parseTypeAlias(marker: PsiBuilder.Marker) {
    Companion.parseTypeAlias(marker, builder, parser)
  }

  /**
   * Splits TypeScript's `import x = ...` form, detected by lookahead without consuming tokens,
   * from ordinary ES6 imports.
   */
  override fun parseES6ImportStatement() {
    if (isImportStatement()) {
      val marker = startAttributeListOwner()
      parseImportStatementNoMarker(marker)
    }
    else {
      super.parseES6ImportStatement()
    }
  }

  /**
   * Index 1 is the token after `import`. For `import type A = B`, i becomes 2, A is an identifier
   * and `=` follows, so the result is true. For `import type = x`, `type` is followed by `=`, so
   * it is kept at index 1 and treated as the name.
   */
  private fun isImportStatement(): Boolean {
    var i = 1
    if (builder.lookAhead(i) === JSTokenTypes.TYPE_KEYWORD && builder.lookAhead(i + 1) !== JSTokenTypes.EQ) i++
    return isIdentifierToken(builder.lookAhead(i)) && builder.lookAhead(i + 1) === JSTokenTypes.EQ
  }


  /**
   * Only `export =` and `export as` are claimed here, and both return true after parsing; every
   * other export form is left to the ES6 implementation.
   */
  override fun tryParseES6ExportStatement(): Boolean {
    val lookAhead = builder.lookAhead(1)
    if (lookAhead === JSTokenTypes.EQ) {
      parseExportAssignment()
      return true
    }

    if (lookAhead === JSTokenTypes.AS_KEYWORD) {
      val globalExport = builder.mark()
      parseGlobalModuleExportNoMarker(globalExport)
      return true
    }

    return super.tryParseES6ExportStatement()
  }

  /**
   * For `namespace A.B.C {}` the modules list ends up as [marker, p1, p2]. p2 becomes the
   * TYPESCRIPT_MODULE, and p1 and marker become IMPLICIT_MODULE nodes that wrap it. The markers
   * are completed from last to first so that they nest.
   */
  private fun parseModuleNoMarker(marker: PsiBuilder.Marker?) {
    // Saved here so that the finally block can restore the caller's setting even when parsing
    // returns early or throws.
    val methodsMustBeEmpty = builder.getUserData<FunctionParser.MethodEmptiness?>(FunctionParser.methodsEmptinessKey)

    try {
      builder.putUserData(FunctionParser.methodsEmptinessKey, FunctionParser.MethodEmptiness.POSSIBLY)

      // Acts only as an anchor: each extra dotted name segment calls precede on it to open another
      // module marker at the same start. It is dropped on every path before leaving.
      val markerBeforeKeyword = builder.mark()

      val type = builder.getTokenType()
      val isGlobalModule = type === JSTokenTypes.GLOBAL_KEYWORD
      StatementParser.LOG.assertTrue(isGlobalModule || JSKeywordSets.MODULES.contains(type))
      builder.advanceLexer()

      val modules = SmartList<PsiBuilder.Marker?>(marker)
      var external = false
      if (!isGlobalModule) {
        // A string name such as `module "m"` marks an external module, whose body is optional.
        if (JSTokenTypes.STRING_LITERALS.contains(builder.getTokenType())) {
          parser.buildTokenElement(JSElementTypes.LITERAL_EXPRESSION)
          external = true
        }
        else {
          // parseInternalModuleName has already reported the error and dropped the outer marker
          // when it returns false, so only the anchor remains to be released.
          val stop: Boolean = !parseInternalModuleName(marker, markerBeforeKeyword, modules)
          if (stop) {
            markerBeforeKeyword.drop()
            return
          }
        }
      }

      markerBeforeKeyword.drop()
      val nextLBrace = builder.getTokenType() === JSTokenTypes.LBRACE

      // Internal modules and `global` always get a block parsed, even without a `{`. External
      // modules get one only when a brace is present.
      if (!external || nextLBrace) {
        parseBlockAndAttachStatementsDirectly()
      }

      if (external && !nextLBrace) {
        // `declare module "m";` with no body must end with a semicolon.
        parser.statementParser!!.forceCheckForSemicolon()
      }

      modules.get(modules.size - 1)!!.done(JSElementTypes.TYPESCRIPT_MODULE)
      for (i in modules.size - 2 downTo 0) {
        modules.get(i)!!.done(BasicTypeScriptElementTypes.IMPLICIT_MODULE)
      }
      // Only the outermost marker is given the binders, so a leading doc comment attaches to the
      // whole declaration chain.
      modules.get(0)!!
        .setCustomEdgeTokenBinders(JavaScriptParserBase.INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER)
    }
    finally {
      builder.putUserData(FunctionParser.methodsEmptinessKey, methodsMustBeEmpty)
    }
  }

  /**
   * Returns false, after reporting an error and dropping the outer marker, when no name follows
   * the keyword. Otherwise it returns true and adds one marker to modules for each dot. For
   * `A.B.C`, each completed prefix (`A`, then `A.B`) is wrapped as REFERENCE_EXPRESSION, and the
   * last expr marker is dropped.
   */
  private fun parseInternalModuleName(
    marker: PsiBuilder.Marker?,
    markerBeforeKeyword: PsiBuilder.Marker?,
    modules: SmartList<PsiBuilder.Marker?>
  ): Boolean {
    if (!isIdentifierToken(builder.getTokenType())) {
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.name"))
      marker!!.drop()
      return false
    }

    var expr = builder.mark()
    builder.advanceLexer()

    while (builder.getTokenType() === JSTokenTypes.DOT) {
      expr!!.done(JSElementTypes.REFERENCE_EXPRESSION)
      expr = expr.precede()
      builder.advanceLexer()

      modules.add(markerBeforeKeyword!!.precede())

      // A missing identifier after a dot stops the loop; the module marker already added for that
      // dot stays in the list and is completed by the caller.
      if (!checkIdentifier()) break
    }

    expr!!.drop()
    return true
  }

  /**
   * Handles `import [type] x = require("m");` and `import [type] x = A.B.C;`. After any error, the
   * statement marker is still completed (or dropped if the name is missing), and the remaining
   * tokens are left for the next statement.
   */
  private fun parseImportStatementNoMarker(marker: PsiBuilder.Marker?) {
    StatementParser.LOG.assertTrue(this.builder.getTokenType() === JSTokenTypes.IMPORT_KEYWORD)

    this.builder.advanceLexer()
    // As in isImportStatement, `type` directly before `=` is the imported name, not a modifier.
    if (this.builder.getTokenType() === JSTokenTypes.TYPE_KEYWORD && this.builder.lookAhead(1) !== JSTokenTypes.EQ) {
      this.builder.advanceLexer()
    }
    if (!isIdentifierToken(this.builder.getTokenType())) {
      this.builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.name"))

      marker!!.drop()
      return
    }

    this.builder.advanceLexer()

    if (this.builder.getTokenType() !== JSTokenTypes.EQ) {
      this.builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.equal"))
      marker!!.done(BasicTypeScriptElementTypes.TYPESCRIPT_IMPORT_STATEMENT)
      return
    }

    this.builder.advanceLexer()

    var referenceMarker: PsiBuilder.Marker? = this.builder.mark()
    // Recorded before checkIdentifier consumes the token, so that `require` can be recognised
    // afterwards.
    val referenceStartType = this.builder.getTokenType()

    if (!checkIdentifier()) {
      referenceMarker!!.drop()
      marker!!.done(BasicTypeScriptElementTypes.TYPESCRIPT_IMPORT_STATEMENT)
      return
    }

    // Only `require(` creates an external module reference; a plain `require` with no parenthesis
    // is parsed as an entity name.
    if (referenceStartType === JSTokenTypes.REQUIRE_KEYWORD && this.builder.getTokenType() === JSTokenTypes.LPAR) {
      this.builder.advanceLexer()

      if (!JavaScriptParserBase.Companion.checkMatches(
          this.builder,
          JSTokenTypes.STRING_LITERAL,
          "javascript.parser.message.expected.string.literal"
        )
      ) {
        referenceMarker!!.drop()
        marker!!.done(BasicTypeScriptElementTypes.TYPESCRIPT_IMPORT_STATEMENT)
        return
      }
      if (!JavaScriptParserBase.Companion.checkMatches(this.builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen")) {
        referenceMarker!!.drop()
        marker!!.done(BasicTypeScriptElementTypes.TYPESCRIPT_IMPORT_STATEMENT)
        return
      }
      referenceMarker!!.done(BasicTypeScriptElementTypes.EXTERNAL_MODULE_REFERENCE)
    }
    else {
      // Each dot wraps what has been read so far, so `A.B.C` becomes
      // ENTITY_NAME(ENTITY_NAME(ENTITY_NAME(A).B).C).
      while (this.builder.getTokenType() === JSTokenTypes.DOT) {
        val precede = referenceMarker!!.precede()
        referenceMarker.done(BasicTypeScriptElementTypes.ENTITY_NAME)
        referenceMarker = precede

        this.builder.advanceLexer()

        if (!checkIdentifier()) {
          referenceMarker.drop()
          marker!!.done(BasicTypeScriptElementTypes.TYPESCRIPT_IMPORT_STATEMENT)
          return
        }
      }
      referenceMarker!!.done(BasicTypeScriptElementTypes.ENTITY_NAME)
    }

    parser.statementParser.checkForSemicolon()
    marker!!.done(BasicTypeScriptElementTypes.TYPESCRIPT_IMPORT_STATEMENT)
  }

  /**
   * The two advances skip `export` and `as` without checking them. Callers reach this only after
   * seeing those tokens, through the EQ/AS lookahead or isGlobalModuleExport.
   */
  private fun parseGlobalModuleExportNoMarker(globalExport: PsiBuilder.Marker?) {
    builder.advanceLexer()
    builder.advanceLexer()
    if (!JavaScriptParserBase.Companion.checkMatches(
        builder,
        JSTokenTypes.NAMESPACE_KEYWORD,
        "javascript.parser.message.expected.namespace"
      )
    ) {
      // A missing `namespace` still yields a completed node, so the error is attached to it.
      globalExport!!.done(BasicTypeScriptElementTypes.TYPESCRIPT_GLOBAL_MODULE_EXPORT)
      return
    }

    checkIdentifier()
    checkForSemicolon()
    globalExport!!.done(BasicTypeScriptElementTypes.TYPESCRIPT_GLOBAL_MODULE_EXPORT)
  }

  /**
   * Parses `export = expression;`; tryParseES6ExportStatement calls it only after seeing `=` as
   * the next token.
   */
  private fun parseExportAssignment() {
    val exportAssignment = builder.mark()
    assert(builder.getTokenType() === JSTokenTypes.EXPORT_KEYWORD)
    builder.advanceLexer() // export keyword
    assert(builder.getTokenType() === JSTokenTypes.EQ)
    builder.advanceLexer() // eq

    parser.expressionParser.parseAssignmentExpression(false)
    parser.statementParser.checkForSemicolon()
    exportAssignment.done(BasicTypeScriptElementTypes.EXPORT_ASSIGNMENT)
  }

  /**
   * Unlike parseStatement, this dispatch trusts the current token alone and receives an
   * already-open marker, which each branch must finish.
   */
  override fun parseDialectSpecificSourceElements(marker: PsiBuilder.Marker): Boolean {
    val tokenType = builder.getTokenType()

    if (JSKeywordSets.MODULES_AND_GLOBAL_KEYWORDS.contains(tokenType)) {
      parseModuleNoMarker(marker)
      return true
    }
    else if (isGlobalModuleExport) {
      parseGlobalModuleExportNoMarker(marker)
      return true
    }
    else if (tokenType === JSTokenTypes.IMPORT_KEYWORD) {
      parseImportStatementNoMarker(marker)
      return true
    }
    else if (tokenType === JSTokenTypes.TYPE_KEYWORD) {
      parseTypeAlias(marker)
      return true
    }
    return super.parseDialectSpecificSourceElements(marker)
  }

  val isGlobalModuleExport: Boolean
    get() {
      return builder.getTokenType() === JSTokenTypes.EXPORT_KEYWORD && builder.lookAhead(1) === JSTokenTypes.AS_KEYWORD
    }

  override fun parseInterfaceNoMarker(clazz: PsiBuilder.Marker) {
    Companion.parseInterface(clazz, this, parser, builder)
  }

  /**
   * Static blocks are tried first. The modifiers are then consumed before deciding between an
   * index signature such as `[key: string]: T` and an ordinary member, so both kinds share the
   * same classMember marker.
   */
  override fun parseClassMember() {
    if (parseStaticBlock()) {
      return
    }
    val classMember = builder.mark()
    val modifiersParseResults = parseClassMemberModifiers()

    if (parser.typeParser.isIndexSignatureProperty) {
      parser.typeParser.parseIndexSignatureNoMarker(classMember, true)
    }
    else {
      parseStandardClassMember(classMember, modifiersParseResults)
    }
  }

  /**
   * The predicate tells the modifier parser which tokens may begin a member name: property-name
   * starts, `*` and `[`.
   */
  override fun parseClassMemberModifiers(): EnumSet<JSModifiersStructure.JSModifiersParseResult> {
    return parser.parseModifiers(CLASS_MEMBER_MODIFIERS_STRUCTURE, false, IS_MEMBER_NAME_START)
  }

  override val classElementType: IElementType get() {
    return JSElementTypes.TYPESCRIPT_CLASS
  }

  override val classExpressionElementType: IElementType get() {
    return JSElementTypes.TYPESCRIPT_CLASS_EXPRESSION
  }

  /**
   * For `export default abstract class`, the attribute list is parsed first. If it fails, the
   * marker is rolled back and the tokens are re-read by the ES6 logic. `export default interface`
   * is parsed as an interface.
   */
  override fun parseES6ExportDefaultAssignmentBody() {
    if (builder.getTokenType() === JSTokenTypes.ABSTRACT_KEYWORD && builder.lookAhead(1) === JSTokenTypes.CLASS_KEYWORD) {
      val marker1 = builder.mark()
      val attributesParsed: Boolean = parser.functionParser.parseAttributesList()
      if (attributesParsed) {
        parseClassNoMarker(marker1, true, true)
      }
      else {
        marker1.rollbackTo()
        super.parseES6ExportDefaultAssignmentBody()
      }
    }
    else if (builder.getTokenType() === JSTokenTypes.INTERFACE_KEYWORD) {
      val marker = startAttributeListOwner()
      parseInterfaceNoMarker(marker)
    }
    else {
      super.parseES6ExportDefaultAssignmentBody()
    }
  }

  /**
   * Accepts any identifier name, keywords included. The bad token is consumed on error so that
   * parsing keeps moving. A trailing `!`, as in `let x!: number`, is skipped as a
   * definite-assignment marker.
   */
  override fun parseVarName(variable: PsiBuilder.Marker): Boolean {
    if (!JSKeywordSets.IDENTIFIER_NAMES.contains(builder.getTokenType())) {
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.variable.name"))
      builder.advanceLexer()
      variable.drop()
      return false
    }
    else {
      builder.advanceLexer()
      if (builder.getTokenType() === JSTokenTypes.EXCL) builder.advanceLexer()
      return true
    }
  }

  override val variableElementType: IElementType get() {
    return BasicTypeScriptElementTypes.TYPESCRIPT_VARIABLE
  }

  override val fieldElementType: IElementType get() {
    return BasicTypeScriptElementTypes.TYPESCRIPT_FIELD
  }

  /**
   * `in` and `out` never start a statement here. `abstract` counts as a modifier only before
   * `class`, `type`, `enum`, `interface` or end of input. `override` and `readonly` never count,
   * and `const` counts when it starts `const enum`.
   */
  override fun isPossibleStartStatementModifier(token: IElementType?): Boolean {
    if (token === JSTokenTypes.IN_KEYWORD || token === JSTokenTypes.OUT_KEYWORD) return false

    return if (token === JSTokenTypes.ABSTRACT_KEYWORD) {
      val type = builder.lookAhead(1)
      type == null || type === JSTokenTypes.CLASS_KEYWORD || type === JSTokenTypes.TYPE_KEYWORD ||
      type === JSTokenTypes.ENUM_KEYWORD || type === JSTokenTypes.INTERFACE_KEYWORD
    }
    else if (token === JSTokenTypes.OVERRIDE_KEYWORD || token === JSTokenTypes.READONLY_KEYWORD) false
    else super.isPossibleStartStatementModifier(token) || isConstEnum(builder)
  }

  /**
   * Left empty, so no suffix check is done after member functions in this dialect.
   */
  override fun checkMemberFunctionSuffix() {}

  override val isExportDefaultBinding: Boolean get() {
    return false
  }

  /**
   * Skips one optional `?` or definite `!` after a field name, as in `x?: T` or `x!: T`.
   */
  override fun parseMemberVariableName() {
    super.parseMemberVariableName()
    val tokenType = builder.getTokenType()

    if (tokenType === JSTokenTypes.QUEST || tokenType === JSTokenTypes.EXCL) {
      builder.advanceLexer()
    }
  }

  /**
   * After a successfully parsed name, a `?` marks an optional method such as `foo?()`. It is
   * consumed, and the result stays true.
   */
  override fun parserMemberFunctionName(): Boolean {
    val r = super.parserMemberFunctionName()
    return if (r && (builder.getTokenType() === JSTokenTypes.QUEST)) {
      builder.advanceLexer()
      true
    }
    else r
  }

  override fun isPossibleMemberFunctionStart(
    lookahead: IElementType?
  ): Boolean { // Optional modifier
    // For `foo?(`, lookahead(1) is `?`, so the check moves on to lookahead(2), which is `(`.
    val lookAhead = if (lookahead === JSTokenTypes.QUEST) builder.lookAhead(2) else lookahead
    return super.isPossibleMemberFunctionStart(lookAhead)
  }

  override fun parseES6ImportOrExportSpecifier(
    isImport: Boolean,
    marker: PsiBuilder.Marker,
    stopOnFirstError: Boolean
  ): Boolean {
    // A type-only specifier such as `{ type X }` has its `type` token skipped before the ES6
    // specifier parsing runs.
    if (isTypeOnly) builder.advanceLexer()
    return super.parseES6ImportOrExportSpecifier(isImport, marker, stopOnFirstError)
  }

  /**
   * Trace for `type as x }`: next is `as`, secondNext `x` is an identifier, and thirdNext `}` is
   * not. The code therefore returns `next !== AS`, which is false. `type` is then the imported
   * name, renamed to x. For `type as as x`, thirdNext is an identifier and secondNext is `as`, so
   * the result is true.
   */
  private val isTypeOnly: Boolean
    // "type x", "type x as y", "type as as x", but not "type as x"
    get() {
      val tokenType = builder.getTokenType()

      if (tokenType !== JSTokenTypes.TYPE_KEYWORD) return false

      val next = builder.lookAhead(1)

      if (!isIdentifierToken(next) && next !== JSTokenTypes.DEFAULT_KEYWORD) {
        return false
      }

      val secondNext = builder.lookAhead(2)

      if (!isIdentifierToken(secondNext)) {
        return true
      }

      val thirdNext = builder.lookAhead(3)

      return if (isIdentifierToken(thirdNext)) {
        secondNext === JSTokenTypes.AS_KEYWORD
      }
      else {
        next !== JSTokenTypes.AS_KEYWORD
      }
    }

  /**
   * A class cannot be named `implements`; `class implements I` is read as having no name.
   */
  override fun isPossibleClassName(firstElement: IElementType?, mayOmitName: Boolean): Boolean {
    return super.isPossibleClassName(firstElement, mayOmitName) && firstElement !== JSTokenTypes.IMPLEMENTS_KEYWORD
  }

  /**
   * Lets class or interface parsing continue after a missing name when `implements` comes next.
   */
  override fun canProceedClassParsing(elementType: IElementType?): Boolean {
    return super.canProceedClassParsing(elementType) || elementType === JSTokenTypes.IMPLEMENTS_KEYWORD
  }

  /**
   * Handles computed member names such as `[key]?: T` and `[key]!: T`.
   */
  override fun parseMemberPropertyWithBrackets() {
    parser.expressionParser.parsePropertyName()

    val tokenType = builder.getTokenType()
    if (tokenType === JSTokenTypes.QUEST || tokenType === JSTokenTypes.EXCL) builder.advanceLexer()
  }

  companion object {
    @JvmStatic
    fun parseTypeAlias(marker: PsiBuilder.Marker, builder: PsiBuilder, parser: ES6Parser) {
      StatementParser.LOG.assertTrue(JSTokenTypes.TYPE_KEYWORD === builder.getTokenType())

      builder.advanceLexer()

      if (!parser.isIdentifierToken(builder.getTokenType())) {
        builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.name"))
        marker.drop()

        return
      }

      builder.advanceLexer()
      parser.typeParser.tryParseTypeParameterList()
      parser.typeParser.parseTypeAliasType()
      parser.statementParser.forceCheckForSemicolon()

      marker.done(JSElementTypes.TYPESCRIPT_TYPE_ALIAS)
      // Set after done so that a doc comment before `type` is included in the alias node.
      marker.setCustomEdgeTokenBinders(JavaScriptParserBase.INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER)
    }


    fun isConstEnum(builder: PsiBuilder): Boolean {
      return builder.getTokenType() === JSTokenTypes.CONST_KEYWORD && builder.lookAhead(1) === JSTokenTypes.ENUM_KEYWORD
    }

    @JvmStatic
    fun parseInterface(block: PsiBuilder.Marker, statementParser: StatementParser<*>, parser: ES6Parser, builder: PsiBuilder) {
      StatementParser.LOG.assertTrue(JSTokenTypes.INTERFACE_KEYWORD === builder.getTokenType())

      builder.advanceLexer()

      val startToken = builder.getTokenType()
      if (!parser.isIdentifierToken(startToken)) {
        builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.name"))
        if (!statementParser.canProceedClassParsing(startToken)) {
          block.done(JSElementTypes.TYPESCRIPT_INTERFACE)
          return
        }
      }
      else {
        builder.advanceLexer()
      }
      parser.typeParser.tryParseTypeParameterList()

      if (builder.getTokenType() === JSTokenTypes.EXTENDS_KEYWORD) {
        parser.statementParser.parseReferenceList(JSElementTypes.EXTENDS_LIST)
      }
      else if (builder.getTokenType() === JSTokenTypes.IMPLEMENTS_KEYWORD) {
        parser.statementParser.parseReferenceList(JSElementTypes.IMPLEMENTS_LIST)
      }

      val typeParser = parser.typeParser as TypeScriptPsiTypeParser<*>
      typeParser.parseObjectType()

      block.done(JSElementTypes.TYPESCRIPT_INTERFACE)
      block.setCustomEdgeTokenBinders(JavaScriptParserBase.INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER)
    }


    /**
     * Shared by all instances and passed to parseModifiers for every class member.
     */
    private val CLASS_MEMBER_MODIFIERS_STRUCTURE: JSModifiersStructure = TypeScriptClassMemberModifiersStructure()

    private val IS_MEMBER_NAME_START = Predicate { builder: PsiBuilder ->
      val token = builder.getTokenType()

      ES6StatementParser.Companion.isPropertyNameStart(token) || token === JSTokenTypes.MULT || token === JSTokenTypes.LBRACKET
    }
  }
}
