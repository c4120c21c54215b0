/*
 * Parses Flow type syntax by overriding hooks of the TypeScript type parser: distinct types,
 * function types, object type members, type parameters, parameter lists, type aliases and
 * `%checks` predicates. parseDistinctType wraps parseDistinctTypeInner, which picks a branch by
 * the first token (`?`, `*`, `function`, `{|`, `(`) and otherwise defers to the superclass; a
 * trailing `=>` then turns what was parsed into the parameter list of a function type. The builder
 * user-data flag ARROW_FUNCTION_RETURN_TYPE_KEY is shared state: while it is true, a following
 * `=>` is not taken as a function type, and the parenthesis branch saves, clears and restores it
 * around nested parsing. Markers must be done, dropped or rolled back in nesting order, so several
 * branches call precede() on a marker to wrap finished nodes in an outer one.
 */
package fleet.com.intellij.lang.javascript.flow.psi

import fleet.com.intellij.lang.PsiBuilder.Marker
import fleet.com.intellij.lang.ecmascript6.parsing.ES6Parser
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSKeywordSets
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.lang.javascript.JSTokenTypes.*
import fleet.com.intellij.lang.javascript.JavaScriptParserBundle.message
import fleet.com.intellij.lang.javascript.ecmascript6.parsing.TypeScriptPsiTypeParser
import fleet.com.intellij.lang.javascript.flow.flowJSElementTypes
import fleet.com.intellij.lang.javascript.parsing.JavaScriptParserBase.Companion.checkMatches
import fleet.com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructure
import fleet.com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructureLeaf
import fleet.com.intellij.lang.javascript.parsing.modifiers.JSOneOfModifiersStructure
import fleet.com.intellij.lang.javascript.parsing.modifiers.JSOrderedModifiersStructure
import fleet.com.intellij.lang.typescript.BasicTypeScriptElementTypes
import fleet.com.intellij.openapi.util.Key
import fleet.com.intellij.psi.tree.IElementType
import kotlin.jvm.JvmField

open class FlowInJSPsiTypeParser<T : ES6Parser>(parser: T) : TypeScriptPsiTypeParser<T>(parser) {
    companion object {
        @JvmField
        protected val ARROW_FUNCTION_RETURN_TYPE_KEY: Key<Boolean> = Key.create<Boolean>("js.parser.arrow.function.return.type")

        /**
         * Type-member modifiers in a fixed order: `static`, then one of `+` or `-`.
         */
        private val TYPE_MEMBER_MODIFIERS: JSModifiersStructure =
            JSOrderedModifiersStructure(JSModifiersStructureLeaf(STATIC_KEYWORD),
                                      JSOneOfModifiersStructure(PLUS, MINUS))
    }

    override fun parseUnionOrIntersectionComponent(functionTypeAllowed: Boolean): Boolean {
        // example: type UnionType = Type1 | Type2 & false & Type3
        //                                   ~~~~~~~~~~~~~~~∗
        //                                            ~~~~~∗
        //                                                ~~~~~∗
        return parseDistinctType(functionTypeAllowed, true)
    }

    /**
     * With a colon, a `%` right after it means only a predicate follows, as in `: %checks`, so no
     * type is parsed and the result stays true; a predicate may also follow a parsed type, as in
     * `: boolean %checks`.
     */
    override fun tryParseFunctionReturnType(): Boolean {
        return if (builder.tokenType == COLON) {
            builder.advanceLexer()
            var result = true
            if (builder.tokenType != PERC) {
                result = parseType()
            }
            this.tryParseTypePredicate()
            result
        }
        else {
            super.tryParseFunctionReturnType()
        }
    }

    /**
     * Kotlin's Boolean `and` is not short-circuiting, so the return type is still parsed when `=>`
     * is missing. The marker is always completed as flowFunctionType, whatever the result.
     */
    override fun parseFunctionReturnType(marker: Marker, result: Boolean): Boolean {
        var newParserResult = result
        newParserResult = newParserResult and checkMatches(builder, EQGT, "javascript.parser.message.expected.eqgt")
        newParserResult =
            newParserResult and parseInUnionOrIntersectionType(true, true,
                                                               builder.getUserData(ARROW_FUNCTION_RETURN_TYPE_KEY) != java.lang.Boolean.TRUE)
        marker.done(flowJSElementTypes.flowFunctionType)
        return newParserResult
    }

    /**
     * Reports success without consuming any tokens.
     */
    override fun tryParseArrowFunctionReturnType(): Boolean {
        return true
    }

    /**
     * Ignores whether this is the first component; only the context decides.
     */
    override fun isFunctionTypeAllowed(isFirstComponent: Boolean, allowedByContext: Boolean): Boolean {
        return allowedByContext
    }

    /**
     * For `string => number`: the inner parse covers `string`; on `=>` the marker becomes a
     * parameter list, its preceding marker becomes the flowFunctionType built by
     * parseFunctionReturnType, and a new outer marker is prepared for another `=>`.
     */
    override fun parseDistinctType(functionTypeAllowed: Boolean, readonlyTypeAllowed: Boolean): Boolean {
        var allowFunctionType = functionTypeAllowed
        var marker = builder.mark()
        var result = parseDistinctTypeInner(allowFunctionType)
        // Inside an arrow function's return type a following `=>` belongs to the enclosing
        // construct, so the loop is skipped.
        if (builder.getUserData(ARROW_FUNCTION_RETURN_TYPE_KEY) == true) {
            allowFunctionType = false
        }
        while (allowFunctionType && builder.tokenType === EQGT) {
            var tempMarker = marker.precede()
            marker.done(parser.functionParser.parameterListElementType)
            marker = tempMarker
            tempMarker = marker.precede()
            result = result and parseFunctionReturnType(marker, result)
            marker = tempMarker
        }
        // On failure, unless a colon follows, the tokens are rewound and parsed again with
        // function types disallowed, and false is returned.
        if (!result && builder.tokenType !== COLON) {
            marker.rollbackTo()
            parseDistinctTypeInner(false)
            return false
        }
        marker.drop()
        return result
    }

    /**
     * markerForArrayType starts before the type so parseSuffixType can wrap array suffixes around
     * it; every path must hand it to parseSuffixType or drop it.
     */
    private fun parseDistinctTypeInner(functionTypeAllowed: Boolean): Boolean {
        val firstToken = builder.tokenType
        val markerForArrayType = builder.mark()
        if (firstToken === QUEST) {
            // example: type MaybeType = ?number[][][]
            //                           ~~~~~~~~∗
            val marker = builder.mark()
            builder.advanceLexer()
            parseDistinctType(functionTypeAllowed, true)
            marker.done(flowJSElementTypes.maybeType)
            return parseSuffixType(markerForArrayType)
        }
        else if (firstToken === MULT) {
            // example: type StarType = *[]
            //                          ~∗
            val marker = builder.mark()
            builder.advanceLexer()
            marker.done(singleTypeElementType)
            return parseSuffixType(markerForArrayType)
        }
        else if (firstToken === FUNCTION_KEYWORD) {
            // example: type FuncType = function (a: Type,b: Type): Type
            //                          ~~~~~~~~∗
            return parserSingleType() and parseSuffixType(markerForArrayType)
        }
        else if (firstToken === LBRACE_OR) {
            // example: type ObjectType = {|
            //                              a: Type;
            //                              b: Type;
            //                              c: Type;
            //                            |};
            //                            ~∗
            return parseObjectType(OR_RBRACE, "javascript.parser.message.missing.or_rbrace") and parseSuffixType(markerForArrayType)
        }
        else {
            if (firstToken === LPAR) {
                // The parenthesis branch is skipped for named function parameters and when `(` is
                // followed by `)`, `&` or `|`; those cases fall through to the superclass.
                val isNamedFunctionTypeParameter = functionTypeAllowed && isFunctionTypeExpected
                val lookahead = builder.lookAhead(1)
                if (!isNamedFunctionTypeParameter && lookahead !== RPAR && lookahead !== AND && lookahead !== OR) {
                    // example: type DisjointFunctions = ( (( (number[]) => string) | Intersected2) | Intersected3) & Intersected4 | (Intersected5)
                    //                                   ~∗
                    //                                  ~~∗
                    //                                 ~∗
                    //                                 ~∗
                    //                                 ~∗
                    //                                    ~∗
                    //                                    ~∗
                    //                                    ~∗
                    //                                           ~∗
                    //                                           ~∗
                    //                                           ~∗
                    //                                                          ~∗
                    //                                                           ~∗
                    val marker = builder.mark()
                    builder.advanceLexer()
                    val newParserMarker = builder.mark()
                    // Saves the arrow flag and clears it so the parenthesized type may itself be a
                    // function type; it is restored right after.
                    val alreadyProcessingArrow = builder.getUserData(ARROW_FUNCTION_RETURN_TYPE_KEY)
                    builder.putUserData(ARROW_FUNCTION_RETURN_TYPE_KEY, null)
                    parseDistinctType(true, true)
                    builder.putUserData(ARROW_FUNCTION_RETURN_TYPE_KEY, alreadyProcessingArrow)
                    val tokenAfterType = builder.tokenType
                    // For `(A, B) => C` the first type becomes a parameter, the remaining
                    // parameters follow a required comma, and the parentheses become the parameter
                    // list of a function type.
                    if (tokenAfterType === COMMA) {
                        // the first parameter type is followed by further parameters
                        newParserMarker.done(parser.functionParser.parameterType)
                        parseFunctionParameters(false)
                        checkMatches(builder, RPAR, "javascript.parser.message.expected.rparen")
                        marker.done(parser.functionParser.parameterListElementType)
                        parseFunctionReturnType(marker.precede(), true)
                    }
                    else if (tokenAfterType === AND || tokenAfterType === OR) {
                        // example: doNothing4((a&b)=>void)
                        //                       ~~∗
                        builder.advanceLexer()
                        parseInUnionOrIntersectionType(tokenAfterType === OR, false, functionTypeAllowed)
                        newParserMarker.done(BasicTypeScriptElementTypes.UNION_OR_INTERSECTION_TYPE)
                        marker.drop()
                        if (builder.tokenType === COMMA) {
                            // example: doSomething((a&b) , () = > void)
                            //                      ~~~~∗
                            val precede = newParserMarker.precede()
                            precede.done(parser.functionParser.parameterType)
                            parseFunctionParameters(false)
                        }
                        checkMatches(builder, RPAR, "javascript.parser.message.expected.rparen")
                    }
                    else if (tokenAfterType === RPAR) {
                        // example: type FunctionInUnionType = (
                        //                                     | (() => void) // **** HERE ****
                        //                                     | (() => void)
                        //                                     | (() => void)
                        //                                     | string
                        //                                     );
                        //
                        if (builder.lookAhead(1) === EQGT && functionTypeAllowed && alreadyProcessingArrow != true) {
                            // example: doNothing3((((((((((() => void))))))))))
                            //                      ~~~∗
                            //                          ~∗
                            //                           ~∗
                            //                            ~∗
                            //                             ~∗
                            //                              ~∗
                            //                               ~∗
                            //                                ~∗
                            builder.advanceLexer()
                            newParserMarker.drop()
                            marker.done(parser.functionParser.parameterListElementType)
                            parseFunctionReturnType(marker.precede(), true)
                        }
                        else {
                            // Otherwise the parentheses only group, so `)` is consumed and both
                            // markers dropped, leaving the inner type node unwrapped.
                            builder.advanceLexer()
                            newParserMarker.drop()
                            marker.drop()
                        }
                    }
                    else {
                        // Any other token after the inner type is an error; all three markers are
                        // dropped and nothing is wrapped.
                        builder.error(message("javascript.parser.message.expected.rparen"))
                        newParserMarker.drop()
                        marker.drop()
                        markerForArrayType.drop()
                        return false
                    }
                    return parseSuffixType(markerForArrayType)
                }
            }
        }
        // Reached for every token not handled above, including the skipped parenthesis cases.
        markerForArrayType.drop()
        return super.parseDistinctType(functionTypeAllowed, true)
    }

    /**
     * Object type member: a spread, an optional `get`/`set` attribute, modifiers, then the
     * superclass parses the rest under the same marker.
     */
    override fun parseTypeMember(): Boolean {
        val typeMemberMarker = builder.mark()
        if (builder.tokenType === DOT_DOT_DOT) {
            builder.advanceLexer()
            val tokenType = builder.tokenType
            // A bare `...` before `}`, `,` or `;` is accepted without a type.
            if (tokenType !== RBRACE && tokenType !== COMMA && tokenType !== SEMICOLON) {
                parseType()
            }
            typeMemberMarker.done(flowJSElementTypes.objectTypeSpread)
            forceCheckForSemicolonOrComma()
            return true
        }
        if (JSTokenTypes.GET_SET.contains(builder.tokenType)) {
            // `get` or `set` counts as an accessor attribute only when an identifier name follows;
            // in `get: T` the next token is a colon, so `get` stays the property name.
            if (JSKeywordSets.IDENTIFIER_NAMES.contains(builder.lookAhead(1))) {
                val attributeMarker = builder.mark()
                builder.advanceLexer()
                attributeMarker.done(parser.functionParser.attributeListElementType)
            }
        }
        parser.parseModifiers(TYPE_MEMBER_MODIFIERS, true, TypeScriptPsiTypeParser.AFTER_TYPE_MEMBER_MODIFIERS_PREDICATE)
        return super.parseTypeMember(typeMemberMarker)
    }

    /**
     * An index signature is recognized by a leading `[` alone.
     */
    override val isIndexSignatureProperty: Boolean get() {
        return builder.tokenType === LBRACKET
    }

    override fun parseIndexSignatureNoMarker(marker: Marker, checkSemicolon: Boolean): Boolean {
        // Delegates to the shared static helper, passing false as its last argument.
        return TypeScriptPsiTypeParser.parseIndexSignatureNoMarker(marker, builder, parser, checkSemicolon, false)
    }

    override val functionSignatureElementType: IElementType get() {
        return flowJSElementTypes.flowFunctionSignature
    }

    override fun tryParseType(): Boolean {
        // When the forced-type flag is set, a missing colon is reported, but parsing still
        // continues in the superclass.
        if ((builder.getUserData(FlowJSPsiTypeParser.Companion.FORCED_TYPE_KEY) == true) && builder.tokenType !== COLON) {
            builder.error(message("javascript.parser.message.expected.colon"))
        }
        return super.tryParseType()
    }

    /**
     * Handles an optional variance sign, a name, then either `= default` or `: bound` with an
     * optional `= default`, as in `+T: Object = {}`.
     */
    override fun parseTypeParameter(): Boolean {
        val typeParameter = builder.mark()
        if (builder.tokenType === PLUS || builder.tokenType === MINUS) {
            builder.advanceLexer()
        }
        // With no identifier the marker is dropped, though a variance sign already read stays
        // consumed.
        if (!isIdentifierToken(builder.tokenType)) {
            builder.error(message("javascript.parser.message.expected.identifier"))
            typeParameter.drop()
            return false
        }
        builder.advanceLexer()
        if (builder.tokenType === EQ) {
            builder.advanceLexer()
            parseType()
        }
        else if (builder.tokenType === COLON) {
            builder.advanceLexer()
            // A bound that fails to parse still yields a TYPE_PARAMETER node, but the result is
            // false.
            if (!parseType()) {
                builder.error(message("javascript.parser.message.expected.typename"))
                typeParameter.done(BasicTypeScriptElementTypes.TYPE_PARAMETER)
                return false
            }
            if (builder.tokenType === EQ) {
                builder.advanceLexer()
                parseType()
            }
        }
        typeParameter.done(BasicTypeScriptElementTypes.TYPE_PARAMETER)
        return true
    }

    override fun parseFunctionParameterList(): Boolean {
        var result = true
        // If the type parameter list fails, true is returned and no parameter list is parsed.
        if (!tryParseTypeParameterList()) {
            return result
        }
        if (builder.tokenType === LPAR) {
            val parameterList = builder.mark()
            builder.advanceLexer()
            result = parseFunctionParameters(true)
            if (builder.tokenType === RPAR) {
                builder.advanceLexer()
            }
            parameterList.done(parser.functionParser.parameterListElementType)
        }
        else {
            // Without `(` an error is reported, yet an empty parameter-list node is still created.
            builder.error(message("javascript.parser.message.expected.lparen"))
            val parameterList = builder.mark()
            parameterList.done(parser.functionParser.parameterListElementType)
        }
        return result // don't have to be parentheses
    }

    /**
     * `first` says whether the next item may come without a comma; the comma branch of
     * parseDistinctTypeInner passes false because one parameter is already parsed.
     */
    private fun parseFunctionParameters(first: Boolean): Boolean {
        var firstParameter = first
        var result = true
        // The loop ends only at `)`; any other token where a comma is expected, end of input
        // included, reports an error and returns false.
        while (builder.tokenType !== RPAR) {
            if (firstParameter) {
                firstParameter = false
            }
            else {
                if (builder.tokenType !== COMMA) {
                    builder.error(message("javascript.parser.message.expected.comma.or.rparen"))
                    return false
                }
                builder.advanceLexer()
                if (builder.tokenType === RPAR) {
                    // A trailing comma before `)` ends the list only when the function parser
                    // allows it.
                    if (parser.functionParser.allowLastCommaInParameterAndArgumentList()) {
                        return result
                    }
                }
            }
            val parameter = builder.mark()
            if (builder.tokenType === DOT_DOT_DOT) {
                builder.advanceLexer()
            }
            // Names are optional: `name:` or `name?:` is consumed when present, so unnamed
            // parameters as in `(string, number) => void` parse as bare types.
            if (JSKeywordSets.IDENTIFIER_NAMES.contains(builder.tokenType) &&
                (builder.lookAhead(1) === COLON || builder.lookAhead(1) === QUEST && builder.lookAhead(2) === COLON)
            ) {
                builder.advanceLexer()
                if (builder.tokenType === QUEST) {
                    parser.functionParser.parseParameterOptionalMark()
                }
                builder.advanceLexer()
            }
            result = result and parseType()
            parameter.done(parser.functionParser.parameterType)
        }
        return result
    }

    override fun parseTypeAliasType(): Boolean {
        // An optional `: T` before `=` is recorded as a type parameter constraint.
        if (builder.tokenType === COLON) {
            builder.advanceLexer()
            val typeConstraint = builder.mark()
            parseType()
            typeConstraint.done(BasicTypeScriptElementTypes.TYPE_PARAMETER_CONSTRAINT)
        }
        if (builder.tokenType !== EQ) {
            // Without `=`, no error is reported when the opaque-type flag is set; false is
            // returned either way.
            if (builder.getUserData(FlowJSPsiTypeParser.Companion.OPAQUE_TYPE_KEY) != true) {
                builder.error(message("javascript.parser.message.expected.equal"))
            }
            return false
        }
        builder.advanceLexer()
        return parseType()
    }

    override fun getTypeNameExpectedMessage(): String {
        return message("javascript.parser.message.expected.typename.or.*")
    }

    /**
     * Parses `%checks`, optionally followed by a parenthesized expression.
     */
    protected fun tryParseTypePredicate() {
        if (builder.tokenType !== PERC) {
            return
        }
        val typePredicate = builder.mark()
        builder.advanceLexer()
        if (builder.tokenType !== IDENTIFIER || builder.tokenText != "checks") {
            builder.error(message("javascript.parser.message.expected.checks"))
        }
        // The token after `%` is consumed even when it is not `checks`, after the error is
        // reported.
        builder.advanceLexer()
        if (builder.tokenType === LPAR) {
            parser.expressionParser.parseParenthesizedExpression()
        }
        typePredicate.done(flowJSElementTypes.typePredicate)
    }

    override fun parseTypeOfInnerExpression(): Boolean {
        // `typeof (x)` wraps the inner expression in a PARENTHESIZED_EXPRESSION node; a missing
        // `)` is reported, but true is still returned.
        if (builder.tokenType === LPAR) {
            val parenthesizedMarker = builder.mark()
            builder.advanceLexer()
            if (!super.parseTypeOfInnerExpression()) {
                parenthesizedMarker.drop()
                return false
            }
            if (builder.tokenType !== RPAR) {
                builder.error(message("javascript.parser.message.expected.rparen"))
            }
            else {
                builder.advanceLexer()
            }
            parenthesizedMarker.done(JSElementTypes.PARENTHESIZED_EXPRESSION)
            return true
        }
        return super.parseTypeOfInnerExpression()
    }

    /**
     * Returning false turns off template-literal types.
     */
    override fun allowSingleTemplateLiteralInType(): Boolean {
        return false
    }

    /**
     * Returning true accepts a comma after the last type argument.
     */
    override fun allowTypeArgumentsTrailingComma(): Boolean {
        return true
    }
}
