/*
 * Parses Flow statements on top of the ES6 statement parser, adding plain and opaque type aliases,
 * enums, `declare` statements, `declare module` bodies, extra class-member forms, `mixins` clauses
 * and type-only import and export specifiers. parseStatement branches on the leading token. The
 * `declare` paths save builder user data, set `FunctionParser.methodsEmptinessKey` to ALWAYS, and
 * put the old value back afterwards. parseClassMember reads that key to choose between
 * declaration-style member syntax and the normal member syntax, so the key is state shared across
 * nested calls. Each method either completes or drops the marker it creates, or the one its caller
 * passes in.
 */
package fleet.com.intellij.lang.javascript.flow.psi

import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.lang.WhitespacesBinders
import fleet.com.intellij.lang.ecmascript6.parsing.ES6StatementParser
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSElementTypes.LITERAL_EXPRESSION
import fleet.com.intellij.lang.javascript.JSElementTypes.TYPESCRIPT_TYPE_ALIAS
import fleet.com.intellij.lang.javascript.JSKeywordSets
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.lang.javascript.JSTokenTypes.ACCESSOR_KEYWORD
import fleet.com.intellij.lang.javascript.JSTokenTypes.ASYNC_KEYWORD
import fleet.com.intellij.lang.javascript.JSTokenTypes.COLON
import fleet.com.intellij.lang.javascript.JSTokenTypes.DECLARE_KEYWORD
import fleet.com.intellij.lang.javascript.JSTokenTypes.GET_KEYWORD
import fleet.com.intellij.lang.javascript.JSTokenTypes.LBRACKET
import fleet.com.intellij.lang.javascript.JSTokenTypes.MINUS
import fleet.com.intellij.lang.javascript.JSTokenTypes.MULT
import fleet.com.intellij.lang.javascript.JSTokenTypes.PLUS
import fleet.com.intellij.lang.javascript.JSTokenTypes.PRIVATE_KEYWORD
import fleet.com.intellij.lang.javascript.JSTokenTypes.PROTO_KEYWORD
import fleet.com.intellij.lang.javascript.JSTokenTypes.PUBLIC_KEYWORD
import fleet.com.intellij.lang.javascript.JSTokenTypes.SET_KEYWORD
import fleet.com.intellij.lang.javascript.JSTokenTypes.STATIC_KEYWORD
import fleet.com.intellij.lang.javascript.JavaScriptParserBundle.message
import fleet.com.intellij.lang.javascript.ecmascript6.parsing.TypeScriptPsiTypeParser
import fleet.com.intellij.lang.javascript.ecmascript6.parsing.TypeScriptStatementParser
import fleet.com.intellij.lang.javascript.flow.flowJSElementTypes
import fleet.com.intellij.lang.javascript.parsing.FunctionParser
import fleet.com.intellij.lang.javascript.parsing.JavaScriptParserBase
import fleet.com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructure
import fleet.com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructureLeaf
import fleet.com.intellij.lang.javascript.parsing.modifiers.JSOneOfModifiersStructure
import fleet.com.intellij.lang.javascript.parsing.modifiers.JSOrderedModifiersStructure
import fleet.com.intellij.psi.tree.IElementType

import java.util.EnumSet
import java.util.function.Predicate

class FlowJSStatementParser(parser: FlowJSParser) : ES6StatementParser<FlowJSParser>(parser) {
  companion object {
    /**
     * Modifiers allowed before an ordinary class member, in this order: private or public, static,
     * accessor, a + or - sign, async, get or set, then `*`.
     */
    private val CLASS_MEMBER_MODIFIERS_STRUCTURE = JSOrderedModifiersStructure(
      JSOneOfModifiersStructure(PRIVATE_KEYWORD, PUBLIC_KEYWORD),
      JSModifiersStructureLeaf(STATIC_KEYWORD),
      JSModifiersStructureLeaf(ACCESSOR_KEYWORD),
      JSOneOfModifiersStructure(PLUS, MINUS),
      JSModifiersStructureLeaf(ASYNC_KEYWORD),
      JSOneOfModifiersStructure(GET_KEYWORD, SET_KEYWORD),
      JSModifiersStructureLeaf(MULT)
    )

    /**
     * Modifier order for members parsed while methods must be empty, that is inside `declare`
     * bodies; `proto` is accepted only here.
     */
    private val DECLARE_CLASS_MEMBER_MODIFIERS = JSOrderedModifiersStructure(
      JSModifiersStructureLeaf(STATIC_KEYWORD),
      JSModifiersStructureLeaf(PROTO_KEYWORD),
      JSOneOfModifiersStructure(PLUS, MINUS),
      JSOneOfModifiersStructure(GET_KEYWORD, SET_KEYWORD)
    )

    /**
     * Passed to parseModifiers. It is true when the current token is `[` or any property-name
     * token, so it tests whether the token could start a member name.
     */
    private val IS_MEMBER_NAME_START = Predicate<PsiBuilder> { it.tokenType == LBRACKET || JSKeywordSets.PROPERTY_NAMES.contains(it.tokenType) }

    /**
     * Modifiers for a `declare` field in an ordinary class body: declare, then static, then a + or
     * - sign.
     */
    private val CLASS_DECLARE_FIELD_MODIFIERS = JSOrderedModifiersStructure(
      JSModifiersStructureLeaf(DECLARE_KEYWORD),
      JSModifiersStructureLeaf(STATIC_KEYWORD),
      JSOneOfModifiersStructure(PLUS, MINUS)
    )
  }

  /**
   * Interfaces use the TypeScript interface grammar and fill in the caller's marker.
   */
  override fun parseInterfaceNoMarker(clazz: PsiBuilder.Marker) {
    TypeScriptStatementParser.parseInterface(clazz, this, parser, builder)
  }

  override fun parseStatement() {
    val firstToken = builder.tokenType
    // `type` starts an alias only when an identifier follows it, so `type = 1` still reaches the
    // base parser as an expression. `opaque` starts an alias only when `type` follows it.
    if ((firstToken === JSTokenTypes.TYPE_KEYWORD && isIdentifierToken(
        builder.lookAhead(1))) || firstToken === JSTokenTypes.OPAQUE_KEYWORD && builder.lookAhead(1) === JSTokenTypes.TYPE_KEYWORD) {
      val marker = startAttributeListOwner()
      parseTypeAlias(marker, firstToken)
      return
    }
    else if (firstToken === JSTokenTypes.ENUM_KEYWORD) {
      val marker = startAttributeListOwner()
      parseEnumNoMarker(marker)
      return
    }
    else if (builder.tokenType === JSTokenTypes.DECLARE_KEYWORD) {
      // The previous emptiness setting is saved and then forced to ALWAYS, so functions and class
      // members inside the declaration are parsed as bodiless signatures. The saved value is put
      // back before any fall-through.
      val methodsMustBeEmpty = builder.getUserData(FunctionParser.methodsEmptinessKey)
      builder.putUserData(FunctionParser.methodsEmptinessKey, FunctionParser.MethodEmptiness.ALWAYS)
      val parsed = parseDeclareStatement()
      builder.putUserData(FunctionParser.methodsEmptinessKey, methodsMustBeEmpty)
      // false means `declare` was followed by neither `module` nor a handled `export` form, so the
      // base parser parses the statement.
      if (parsed) {
        return
      }
    }
    super.parseStatement()
  }

  /**
   * Returns true only when it has consumed a `declare module …` or `declare export …` form, and
   * false without consuming any token otherwise.
   */
  private fun parseDeclareStatement(): Boolean {
    if (builder.lookAhead(1) === JSTokenTypes.MODULE_KEYWORD) {
      parseDeclareModule()
      checkForSemicolon()
      return true
    }
    else if (builder.lookAhead(1) === JSTokenTypes.EXPORT_KEYWORD &&
             (!EXPORTABLE_ELEMENTS_KEYWORDS.contains(builder.lookAhead(2)) && builder.lookAhead(2) !== JSTokenTypes.INTERFACE_KEYWORD)) {

      // Reached when the token after `export` is neither in EXPORTABLE_ELEMENTS_KEYWORDS nor
      // `interface`. `declare` alone becomes the attribute list, and precede() opens the export
      // node before it.
      val attrList = builder.mark()
      builder.advanceLexer()
      attrList.done(parser.functionParser.attributeListElementType)

      val marker = attrList.precede()
      // `declare export default` followed by something other than `function` or `class` takes a
      // type. For example, `declare export default string;` becomes a declareExportDeclaration.
      // Every other form goes to ES6 export parsing with the same marker.
      if (builder.lookAhead(1) === JSTokenTypes.DEFAULT_KEYWORD &&
          !(builder.lookAhead(2) === JSTokenTypes.FUNCTION_KEYWORD || builder.lookAhead(2) === JSTokenTypes.CLASS_KEYWORD)) {
        builder.advanceLexer() // export keyword
        LOG.assertTrue(builder.tokenType === JSTokenTypes.DEFAULT_KEYWORD)
        builder.advanceLexer() // default keyword

        parser.typeParser.parseType()

        forceCheckForSemicolon()
        marker.done(flowJSElementTypes.declareExportDeclaration)
        // The left binder decides which leading comments and whitespace attach to the new node.
        marker.setCustomEdgeTokenBinders(INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER)
      }
      else {
        tryParseES6ExportStatement(marker)
      }
      return true
    }
    return false
  }

  /**
   * Receives the caller's marker. Unlike parseStatement, it sends `type` and `opaque` to alias
   * parsing without checking the token that follows.
   */
  override fun parseDialectSpecificSourceElements(marker: PsiBuilder.Marker): Boolean {
    val firstToken = builder.tokenType
    if (!(firstToken === JSTokenTypes.TYPE_KEYWORD || firstToken === JSTokenTypes.OPAQUE_KEYWORD)) {
      return super.parseDialectSpecificSourceElements(marker)
    }
    parseTypeAlias(marker, firstToken)
    return true
  }

  /**
   * For `opaque`, consumes the keyword and requires `type` next. If `type` is missing, it reports
   * an error and closes the marker as a type alias holding only `opaque`.
   */
  private fun parseTypeAlias(marker: PsiBuilder.Marker, firstToken: IElementType) {
    if (firstToken === JSTokenTypes.OPAQUE_KEYWORD) {
      builder.advanceLexer()
      if (builder.tokenType !== JSTokenTypes.TYPE_KEYWORD) {
        builder.error(message("javascript.parser.message.expected.type.keyword"))
        marker.done(TYPESCRIPT_TYPE_ALIAS)
        return
      }
    }

    // Written on every alias under OPAQUE_TYPE_KEY, so a true value left by an earlier opaque
    // alias is overwritten before the TypeScript alias grammar runs.
    builder.putUserData(FlowJSPsiTypeParser.OPAQUE_TYPE_KEY, firstToken === JSTokenTypes.OPAQUE_KEYWORD)
    TypeScriptStatementParser.parseTypeAlias(marker, builder, parser)
  }

  /**
   * Handles `declare module "name" { … }`, `declare module Name { … }` and `declare
   * module.exports: T`. The caller has checked that `module` follows `declare`.
   */
  private fun parseDeclareModule() {
    val module = builder.mark()

    // The attribute list covers only the `declare` keyword. The module marker encloses it.
    val attrList = builder.mark()

    LOG.assertTrue(builder.tokenType === JSTokenTypes.DECLARE_KEYWORD)
    builder.advanceLexer()
    attrList.done(parser.functionParser.attributeListElementType)

    LOG.assertTrue(builder.tokenType === JSTokenTypes.MODULE_KEYWORD)
    builder.advanceLexer()
    // A string module name becomes a LITERAL_EXPRESSION node, while an identifier name is consumed
    // as a plain token.
    if (JSTokenTypes.STRING_LITERALS.contains(builder.tokenType)) {
      parser.buildTokenElement(LITERAL_EXPRESSION)
    }
    else if (isIdentifierToken(builder.tokenType)) {
      builder.advanceLexer()
    }
    else if (builder.tokenType === JSTokenTypes.DOT && builder.lookAhead(1) === JSTokenTypes.IDENTIFIER) {
      // declare module.exports: <type>
      builder.advanceLexer() // dot
      // The name after the dot is reported if it is not `exports`, but it is consumed anyway and
      // parsing continues with the colon and the type.
      if ("exports" != builder.tokenText) {
        builder.error(message("javascript.parser.message.expected.exports"))
      }
      builder.advanceLexer() // exports
      JavaScriptParserBase.checkMatches(builder, COLON, "javascript.parser.message.expected.colon")
      parser.typeParser.parseType()
      module.done(flowJSElementTypes.flowModule)
      module.setCustomEdgeTokenBinders(INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER)
      return
    } else {
      builder.error(message("javascript.parser.message.expected.name"))
      // Dropping the marker keeps the tokens already consumed but builds no module node for them.
      module.drop()
      return
    }

    if (builder.tokenType !== JSTokenTypes.LBRACE) {
      builder.error(message("javascript.parser.message.expected.lbrace"))
      module.drop()
      return
    }
    builder.advanceLexer()

    // Both keys are saved. The finally block restores them on normal exit and on the early return
    // at end of file.
    val disallowMethods = builder.getUserData(FunctionParser.methodsEmptinessKey)
    val forcedType = builder.getUserData(FlowJSPsiTypeParser.FORCED_TYPE_KEY)
    try {
      // Inside the module body, methods are parsed without bodies and the type parser's
      // FORCED_TYPE_KEY flag is set.
      builder.putUserData(FunctionParser.methodsEmptinessKey, FunctionParser.MethodEmptiness.ALWAYS)
      builder.putUserData(FlowJSPsiTypeParser.FORCED_TYPE_KEY, true)
      while (builder.tokenType !== JSTokenTypes.RBRACE) {
        if (builder.eof()) {
          builder.error(message("javascript.parser.message.missing.rbrace"))
          module.drop()
          return
        }
        // Statements other than declare or import are reported but still parsed, so the loop keeps
        // moving through the tokens.
        if (!(builder.tokenType === JSTokenTypes.DECLARE_KEYWORD || builder.tokenType === JSTokenTypes.IMPORT_KEYWORD)) {
          builder.error(message("javascript.parser.message.expected.declare"))
        }
        parseStatement()
      }
      builder.advanceLexer() // rbrace
    }
    finally {
      builder.putUserData(FunctionParser.methodsEmptinessKey, disallowMethods)
      builder.putUserData(FlowJSPsiTypeParser.FORCED_TYPE_KEY, forcedType)
    }

    module.done(flowJSElementTypes.flowModule)
    module.setCustomEdgeTokenBinders(INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER)
  }

  override fun parseClassMember() {
    // Inside `declare` bodies, members use declaration syntax: index signatures, properties or
    // methods written in interface style, and call signatures.
    if (builder.getUserData(FunctionParser.methodsEmptinessKey) === FunctionParser.MethodEmptiness.ALWAYS) {
      val classMember = builder.mark()

      // lexerAdvanced records whether any token was consumed. If none was, one token is skipped
      // before the separator, so a bad member cannot stall the loop of the class body.
      var lexerAdvanced = parser.parseModifiers(DECLARE_CLASS_MEMBER_MODIFIERS, true, IS_MEMBER_NAME_START)
        .contains(JSModifiersStructure.JSModifiersParseResult.LEXER_ADVANCED)

      val memberStart = builder.tokenType
      if (memberStart === JSTokenTypes.LBRACKET) {
        // `[` starts an index signature such as `[key: string]: number`. That parser consumes its
        // own tokens, so the method returns straight after the separator.
        TypeScriptPsiTypeParser.parseIndexSignatureNoMarker(classMember, builder, parser, false, false)
        parseClassMembersSeparator()
        return
      }
      else if (JSKeywordSets.PROPERTY_NAMES.contains(memberStart)) {
        builder.advanceLexer()
        lexerAdvanced = true
        parser.typeParser.parseInterfaceSimplePropertyOrFunction(classMember)
      }
      else if (memberStart === JSTokenTypes.LT || memberStart === JSTokenTypes.LPAR) {
        lexerAdvanced = !parser.functionParser.parseParameterList(false).hasErrors
        lexerAdvanced =
          lexerAdvanced or (builder.tokenType !== JSTokenTypes.COLON || parser.typeParser.tryParseType())
        classMember.done(JSElementTypes.CALL_SIGNATURE)
      }
      else {
        classMember.drop()
        builder.error(message("javascript.parser.message.expected.declaration"))
      }

      if (!lexerAdvanced) {
        builder.advanceLexer()
      }

      parseClassMembersSeparator()
      return
    }
    else if (builder.tokenType === JSTokenTypes.DECLARE_KEYWORD) {
      val classMember = builder.mark()

      val lexerAdvanced = parser.parseModifiers(CLASS_DECLARE_FIELD_MODIFIERS, true, { b -> JSKeywordSets.IDENTIFIER_NAMES.contains(b.tokenType) })
        .contains(JSModifiersStructure.JSModifiersParseResult.LEXER_ADVANCED)
      if (lexerAdvanced) {
        val variable = builder.mark()
        parseMemberVariable(variable, classMember, false)
        return
      }
      else {
        // No modifier was consumed, so the marker is dropped and the base parser handles the
        // member.
        classMember.drop()
      }
    }

    super.parseClassMember()
  }

  /**
   * Declaration-style members may be separated by a comma as well as a semicolon.
   */
  private fun parseClassMembersSeparator() {
    if (builder.tokenType === JSTokenTypes.COMMA) {
      builder.advanceLexer()
    }
    else {
      forceCheckForSemicolon()
    }
  }


  /**
   * The base class-member parser calls this. It uses the ordinary member modifier order.
   */
  override fun parseClassMemberModifiers(): EnumSet<JSModifiersStructure.JSModifiersParseResult> {
    return parser.parseModifiers(CLASS_MEMBER_MODIFIERS_STRUCTURE, false, IS_MEMBER_NAME_START)
  }

  /**
   * Import declarations accept both `import type` and `import typeof`.
   */
  override fun shouldParseTypeImports(type: IElementType?): Boolean {
    return type === JSTokenTypes.TYPE_KEYWORD || type === JSTokenTypes.TYPEOF_KEYWORD
  }

  /**
   * Export declarations accept only `export type`.
   */
  override fun shouldParseTypeExports(elementType: IElementType?) = elementType === JSTokenTypes.TYPE_KEYWORD

  /**
   * Class declarations and class expressions are built with Flow-specific element types.
   */
  override val classElementType: IElementType get() = flowJSElementTypes.flowJsClass
  override val classExpressionElementType: IElementType get() = flowJSElementTypes.flowJsClassExpression

  /**
   * After the base heritage clauses, an optional `mixins` list is parsed and stored under the same
   * element type as the extends list.
   */
  override fun parseReferencesList() {
    super.parseReferencesList()
    if (builder.tokenType === JSTokenTypes.MIXINS_KEYWORD) {
      parseReferenceList(classExtendListElementType)
    }
  }

  /**
   * A leading `type` or `typeof` on a single specifier is skipped only when an identifier follows
   * it. `import {type Foo}` skips it, while in `import {type}` the `}` follows, so `type` stays
   * the imported name.
   */
  override fun parseES6ImportOrExportSpecifier(isImport: Boolean, marker: PsiBuilder.Marker, stopOnFirstError: Boolean): Boolean {
    val tokenType = builder.tokenType
    if ((tokenType === JSTokenTypes.TYPE_KEYWORD || tokenType === JSTokenTypes.TYPEOF_KEYWORD) &&
        isIdentifierToken(builder.lookAhead(1))
    ) {
      builder.advanceLexer() // type/typeof modifier
    }
    return super.parseES6ImportOrExportSpecifier(isImport, marker, stopOnFirstError)
  }
}
