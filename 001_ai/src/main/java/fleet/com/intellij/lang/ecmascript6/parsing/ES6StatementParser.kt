/*
 * Parses ECMAScript 6 statement forms on top of the base statement parser: enums, import and
 * export statements, class members, decorator declarations and `for await` loop headers.
 * parseStatement sends enum, import and export tokens to their own parsers and passes everything
 * else to the base parser. A class member goes through parseClassMember: first a static-block
 * check, then modifier parsing, then parseStandardClassMember and parseNamedClassMember, which
 * choose between parseMemberFunction and parseMemberVariable. The builder's parsing context is
 * saved before member parsing and restored after it. Every marker opened here is closed with done
 * or drop before the method returns.
 */
package fleet.com.intellij.lang.ecmascript6.parsing

import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.lang.PsiBuilder.Marker
import fleet.com.intellij.lang.WhitespacesBinders
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSKeywordSets
import fleet.com.intellij.lang.javascript.JSTokenTypes.*
import fleet.com.intellij.lang.javascript.JavaScriptParserBundle
import fleet.com.intellij.lang.javascript.parsing.ExpressionParser
import fleet.com.intellij.lang.javascript.parsing.FunctionParser
import fleet.com.intellij.lang.javascript.parsing.JSParsingContextUtil
import fleet.com.intellij.lang.javascript.parsing.JavaScriptParserBase
import fleet.com.intellij.lang.javascript.parsing.StatementParser
import fleet.com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructure
import fleet.com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructure.JSModifiersParseResult
import fleet.com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructureLeaf
import fleet.com.intellij.lang.javascript.parsing.modifiers.JSOneOfModifiersStructure
import fleet.com.intellij.lang.javascript.parsing.modifiers.JSOrderedModifiersStructure
import fleet.com.intellij.lang.typescript.BasicTypeScriptElementTypes
import fleet.com.intellij.psi.tree.IElementType

import java.util.EnumSet
import java.util.function.Predicate

import kotlin.ReplaceWith
import kotlin.jvm.JvmStatic

open class ES6StatementParser<P : ES6Parser>(parser: P) : StatementParser<P>(parser) {
    /**
     * Returns true only when it has parsed an enum into the caller's marker; false tells the
     * caller to try other forms, and nothing is consumed.
     */
    override fun parseDialectSpecificSourceElements(marker: Marker): Boolean {
        if (builder.tokenType === ENUM_KEYWORD) {
            parseEnumNoMarker(marker)
            return true
        }
        return false
    }

    @Deprecated(message = "Use `parseStatement()` instead.", replaceWith = ReplaceWith("parseStatement"))
    fun parseSourceElement() {
        parseStatement()
    }

    override fun parseStatement() {
        val tokenType: IElementType? = builder.tokenType
        // An enum gets a fresh attribute-list-owner marker, because no caller-supplied marker
        // exists on this path.
        if (tokenType === ENUM_KEYWORD) {
            val marker: Marker = startAttributeListOwner()
            parseEnumNoMarker(marker)
            return
        } else if (tokenType === IMPORT_KEYWORD &&
            builder.lookAhead(1) !== LPAR &&
            builder.lookAhead(1) !== DOT
        ) {
            // `import(` and `import.` are excluded above, so dynamic imports and `import.meta`
            // reach the base parser as expressions.
            parseES6ImportStatement()
            return
        } else if (tokenType === EXPORT_KEYWORD) {
            // When the export form is not recognised, control falls through to the base parser
            // rather than returning.
            if (tryParseES6ExportStatement()) {
                return
            }
        }
        super.parseStatement()
    }

    /**
     * Expects the current token to be `enum` and closes the caller's marker as TYPESCRIPT_ENUM on
     * every path. A missing name is reported but tolerated when `{` follows; otherwise the enum
     * ends right there.
     */
    protected fun parseEnumNoMarker(marker: Marker) {
        LOG.assertTrue(builder.tokenType === ENUM_KEYWORD)
        builder.advanceLexer()
        if (isIdentifierToken(builder.tokenType)) {
            builder.advanceLexer()
        } else {
            builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.name"))
            if (builder.tokenType !== LBRACE) {
                marker.done(JSElementTypes.TYPESCRIPT_ENUM)
                return
            }
        }
        if (!JavaScriptParserBase.checkMatches(
                builder, LBRACE,
                "javascript.parser.message.expected.lbrace"
            )
        ) {
            marker.done(JSElementTypes.TYPESCRIPT_ENUM)
            return
        }
        // The fields are wrapped in one statement node opened here, and this node is dropped again
        // when no field was parsed.
        val varStatement: Marker = builder.mark()
        var isDeclarationEmpty = true
        // Each pass parses one field, with an optional `= initializer`. The loop stops at `}`, end
        // of input, a missing comma or an invalid name start; an invalid start is reported and its
        // token skipped. For `enum E { A = 1, B, }` it builds fields A and B, and the trailing
        // comma is consumed before the loop sees `}`.
        while (!builder.eof() && builder.tokenType !== RBRACE) {
            if (!isPropertyNameStart(builder.tokenType)) {
                builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.property.name"))
                builder.advanceLexer()
                break
            }
            val variable: Marker = builder.mark()
            parser.expressionParser.parsePropertyName()
            if (builder.tokenType === EQ) {
                parseVariableInitializer(false)
            }
            variable.done(BasicTypeScriptElementTypes.TYPESCRIPT_ENUM_FIELD)
            // The left binder pulls a preceding doc comment into the field node.
            variable.setCustomEdgeTokenBinders(INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER)
            isDeclarationEmpty = false
            if (builder.tokenType !== COMMA) {
                break
            }
            builder.advanceLexer()
        }
        // Dropping the marker for `enum E {}` keeps an empty statement node out of the tree.
        if (isDeclarationEmpty) {
            varStatement.drop()
        } else {
            varStatement.done(BasicTypeScriptElementTypes.ENUM_FIELD_STATEMENT)
            varStatement.setCustomEdgeTokenBinders(
                INCLUDE_DOC_COMMENT_AT_LEFT,
                WhitespacesBinders.trailingCommentsBinder(END_OF_LINE_COMMENTS)
            )
        }
        // After an error break, the token following the skipped one may be a comma; it is consumed
        // here so the `}` check can still match.
        if (builder.tokenType === COMMA) {
            builder.advanceLexer()
        }
        JavaScriptParserBase.checkMatches(builder, RBRACE, "javascript.parser.message.expected.rbrace")
        marker.done(JSElementTypes.TYPESCRIPT_ENUM)
        marker.setCustomEdgeTokenBinders(INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER)
    }

    /**
     * A `static {` block is handled before any modifier parsing, and a lone `;` becomes an empty
     * statement.
     */
    override fun parseClassMember() {
        if (parseStaticBlock()) return
        val oldMarker: Marker = builder.mark()
        val classMemberOffset = builder.currentOffset
        if (builder.tokenType === SEMICOLON) {
            oldMarker.drop()
            parseEmptyStatement()
            return
        }
        val modifiersParseResults: EnumSet<JSModifiersParseResult> = parseClassMemberModifiers()
        val savedContext =
            JSParsingContextUtil.saveAndUpdateParsingContext(modifiersParseResults, builder)
        parseStandardClassMember(oldMarker, modifiersParseResults)
        JSParsingContextUtil.restoreParsingContext(savedContext, builder)
        // This assertion requires that parsing one member moved the lexer past its starting
        // offset.
        assert(builder.currentOffset > classMemberOffset)
    }

    protected fun parseStandardClassMember(
        classMember: Marker,
        modifiersParseResults: EnumSet<JSModifiersParseResult>
    ) {
        if (parser.expressionParser.isPropertyNameStart(builder.tokenType)) {
            parseNamedClassMember(classMember, modifiersParseResults)
        } else {
            builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.statement"))
            // If modifier parsing has already consumed tokens, the lexer has made progress;
            // otherwise one token is skipped so the same token is not parsed again.
            if (!modifiersParseResults.contains(JSModifiersParseResult.LEXER_ADVANCED)) {
                builder.advanceLexer()
            }
            classMember.drop()
        }
    }

    protected open fun parseClassMemberModifiers(): EnumSet<JSModifiersParseResult> {
        return parser.parseModifiers(CLASS_MEMBER_MODIFIERS_STRUCTURE, false, IS_MEMBER_NAME_START)
    }

    /**
     * Matches only `static` directly followed by `{`. The outer marker is opened first so that
     * STATIC_BLOCK encloses both the attribute list holding `static` and the block.
     */
    protected fun parseStaticBlock(): Boolean {
        if (builder.tokenType !== STATIC_KEYWORD ||
            builder.lookAhead(1) !== LBRACE
        ) {
            return false
        }
        val marker: Marker = builder.mark()
        val oldMarker: Marker = builder.mark()
        builder.advanceLexer()
        oldMarker.done(parser.functionParser.attributeListElementType)
        parseBlock()
        marker.done(JSElementTypes.STATIC_BLOCK)
        return true
    }

    protected fun parseNamedClassMember(
        classMember: Marker,
        modifiersParseResults: EnumSet<JSModifiersParseResult>
    ) {
        // For a plain name this is the token after the name; for a computed name it is replaced
        // below by the token after `]`.
        var lookahead: IElementType? = builder.lookAhead(1)
        val mark: Marker = builder.mark()
        var skipName = false
        val nextToken: IElementType? = builder.tokenType
        // Modifiers such as async, `*`, get or set force a method even when no `(` or `<` follows
        // the name. For example, `*[Symbol.iterator]()` sets MULT_FOUND.
        val shouldBeFunc = ((nextToken === LBRACKET ||
                isIdentifierToken(nextToken) ||
                JSKeywordSets.PROPERTY_NAMES.contains(nextToken) ||
                LITERALS.contains(nextToken)) && (
                modifiersParseResults.contains(JSModifiersParseResult.ASYNC_FOUND) ||
                        modifiersParseResults.contains(JSModifiersParseResult.MULT_FOUND) ||
                        modifiersParseResults.contains(JSModifiersParseResult.GET_SET_FOUND)))
        if (nextToken === LBRACKET) {
            parseMemberPropertyWithBrackets()
            skipName = true
            lookahead = builder.tokenType
        }
        // `foo(` or `foo<` gives a method, while `foo = 1` or `foo: T` gives a field. The inner
        // mark is only needed for fields, so it is dropped for methods.
        if (isPossibleMemberFunctionStart(lookahead) || shouldBeFunc) {
            mark.drop()
            val savedContext =
                JSParsingContextUtil.saveAndUpdateParsingContext(modifiersParseResults, builder)
            parseMemberFunction(classMember, skipName)
            JSParsingContextUtil.restoreParsingContext(savedContext, builder)
        } else {
            parseMemberVariable(mark, classMember, skipName)
        }
    }

    /**
     * Not open, so every field statement built here uses FIELD_STATEMENT, unlike the open
     * fieldElementType.
     */
    protected fun getFieldStatementElementType(): IElementType {
        return JSElementTypes.FIELD_STATEMENT
    }

    protected open fun parseMemberPropertyWithBrackets() {
        parser.expressionParser.parsePropertyName()
    }

    /**
     * A member is a method when `(` starts its parameters or `<` starts its type parameters.
     */
    protected open fun isPossibleMemberFunctionStart(lookahead: IElementType?): Boolean {
        return LPAR === lookahead || LT === lookahead
    }

    /**
     * When skipName is true, the computed name has already been consumed by
     * parseMemberPropertyWithBrackets. The member is then read in order: parameters, an optional
     * return type, and either a body or a suffix.
     */
    protected fun parseMemberFunction(classMember: Marker, skipName: Boolean) {
        if (!skipName) {
            parserMemberFunctionName()
        }
        val functionParser: ES6FunctionParser<*> = parser.functionParser
        functionParser.parseParameterList(false)
        parser.typeParser.tryParseType()
        if (builder.tokenType === LBRACE) {
            parser.statementParser.parseFunctionBody()
        } else {
            checkMemberFunctionSuffix()
        }
        checkForSemicolon()
        classMember.done(functionParser.functionDeclarationElementType)
        classMember.setCustomEdgeTokenBinders(INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER)
    }

    /**
     * Reports an error when no name can be parsed and returns whether a name was found.
     */
    protected open fun parserMemberFunctionName(): Boolean {
        val parseFunctionName: Boolean = parser.functionParser.parseFunctionName(
            true,
            FunctionParser.Context.PROPERTY
        )
        if (!parseFunctionName) {
            builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.function.name"))
            return false
        }
        return true
    }

    /**
     * With no body, this default accepts only `;`. The method is open, so subclasses can accept
     * other endings.
     */
    protected open fun checkMemberFunctionSuffix() {
        JavaScriptParserBase.checkMatches(
            builder, SEMICOLON,
            "javascript.parser.message.expected.lbrace.or.semicolon"
        )
    }

    /**
     * Two nested nodes result: the variable marker holds name, type and initializer as
     * fieldElementType, and classMember wraps it as a field statement. The semicolon is checked
     * between the two done calls, so it belongs to the statement and not to the field.
     */
    protected fun parseMemberVariable(variable: Marker, classMember: Marker, skipName: Boolean) {
        if (!skipName) {
            parseMemberVariableName()
        }
        parser.typeParser.tryParseType()
        if (builder.tokenType === EQ) {
            parseVariableInitializer(true)
        }
        variable.done(fieldElementType)
        variable.setCustomEdgeTokenBinders(INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER)
        forceCheckForSemicolon()
        classMember.done(getFieldStatementElementType())
        classMember.setCustomEdgeTokenBinders(INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER)
    }

    protected open fun parseMemberVariableName() {
        parser.expressionParser.parsePropertyName()
    }

    /**
     * Parses one entry of an extends or implements list as a left-hand-side expression followed by
     * optional type arguments. On failure the marker is dropped, so nothing is added to the tree,
     * and false is returned to the caller.
     */
    protected override fun parseReferenceListMember(): Boolean {
        val refMember: Marker = builder.mark()
        val result: Boolean = parser.expressionParser.parseLeftHandSideExpression(
            EnumSet.of<ExpressionParser.ParseLeftHandSideExpressionOptions>(ExpressionParser.ParseLeftHandSideExpressionOptions.IS_IN_EXTENDS_OR_IMPLEMENTS_LIST)
        )
        if (result) {
            parser.typeParser.tryParseTypeArgumentList(false, true, true)
            refMember.done(JSElementTypes.EXTENDS_LIST_MEMBER)
        } else {
            refMember.drop()
        }
        return result
    }

    override fun parseForLoopHeader(): Boolean {
        LOG.assertTrue(builder.tokenType === FOR_KEYWORD)
        // `for await (...)`: skip both keywords, then parse the header condition
        if (builder.lookAhead(1) === AWAIT_KEYWORD) {
            builder.advanceLexer()
            builder.advanceLexer()
            return parseForLoopHeaderCondition()
        }
        // Any other `for` header is left to the base parser.
        return super.parseForLoopHeader()
    }

    protected override fun parseES6DecoratorDeclaration(decoratorMark: Marker) {
        LOG.assertTrue(DECORATOR_KEYWORD === builder.tokenType)
        builder.advanceLexer()
        if (builder.tokenType !== AT) {
            builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.at"))
            decoratorMark.drop()
            return
        }
        val methodsMustBeEmpty: FunctionParser.MethodEmptiness? =
            builder.getUserData(FunctionParser.methodsEmptinessKey)
        builder.advanceLexer()
        if (!parser.functionParser.parseFunctionName(
                false, FunctionParser.Context.SOURCE_ELEMENT
            )
        ) {
            builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.name"))
            val type: IElementType? = builder.tokenType
            // Error recovery goes on only when `{`, `(`, or `;` (under the emptiness key) follows
            // the missing name; any other token drops the whole declaration.
            if (type !== LBRACE &&
                type !== LPAR &&
                (methodsMustBeEmpty == null || type !== SEMICOLON)
            ) {
                decoratorMark.drop()
                return
            }
        }
        parser.typeParser.tryParseTypeParameterList()
        if (builder.tokenType === LPAR) {
            parser.functionParser.parseParameterList(false)
        }
        if (builder.tokenType !== LBRACE) {
            if (methodsMustBeEmpty != null) {
                if (builder.tokenType === SEMICOLON) builder.advanceLexer()
                decoratorMark.done(JSElementTypes.ES6_DECORATOR_DECLARATION)
            } else {
                builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.lbrace"))
                decoratorMark.drop()
            }
            return
        }
        builder.advanceLexer()
        // The braces may contain only nested decorators, parsed by the function parser.
        parser.functionParser.tryParseES7Decorators()
        if (builder.tokenType !== RBRACE) {
            builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.rbrace"))
        } else {
            builder.advanceLexer()
        }
        decoratorMark.done(JSElementTypes.ES6_DECORATOR_DECLARATION)
    }

    /**
     * `async` counts as a statement modifier only directly before `function`; in every other case
     * this returns false without consulting the base rule.
     */
    override fun isPossibleStartStatementModifier(token: IElementType?): Boolean {
        if (token === ASYNC_KEYWORD) {
            return builder.lookAhead(1) === FUNCTION_KEYWORD
        }
        return super.isPossibleStartStatementModifier(token)
    }

    /**
     * Element type for the variable node inside a field statement; it is open so subclasses can
     * change it.
     */
    open val fieldElementType: IElementType
        get() = JSElementTypes.FIELD

    companion object {
        /**
         * Lists the accepted class-member modifier groups in order: visibility, static and async
         * in either order, accessor, get or set, then `*`.
         */
        private val CLASS_MEMBER_MODIFIERS_STRUCTURE: JSModifiersStructure = JSOrderedModifiersStructure(
            JSOneOfModifiersStructure(PRIVATE_KEYWORD, PUBLIC_KEYWORD),
            JSOneOfModifiersStructure(STATIC_KEYWORD, ASYNC_KEYWORD),
            JSOneOfModifiersStructure(ASYNC_KEYWORD, STATIC_KEYWORD),
            JSModifiersStructureLeaf(ACCESSOR_KEYWORD),
            JSOneOfModifiersStructure(GET_KEYWORD, SET_KEYWORD),
            JSModifiersStructureLeaf(MULT)
        )
        /**
         * Passed to parseModifiers as the member-name-start test: a property-name keyword or
         * identifier, `*`, or `[`.
         */
        private val IS_MEMBER_NAME_START = Predicate { it: PsiBuilder ->
            val token: IElementType? = it.tokenType
            (JSKeywordSets.PROPERTY_NAMES.contains(token) || token === MULT || token === LBRACKET)
        }

        /**
         * Used to validate enum member names: identifier names, string or numeric literals, or `[`
         * for a computed name.
         */
        @JvmStatic
        protected fun isPropertyNameStart(t: IElementType?): Boolean {
            return JSKeywordSets.IDENTIFIER_NAMES.contains(t) ||
                    t === STRING_LITERAL ||
                    t === NUMERIC_LITERAL ||
                    t === LBRACKET
        }
    }
}
