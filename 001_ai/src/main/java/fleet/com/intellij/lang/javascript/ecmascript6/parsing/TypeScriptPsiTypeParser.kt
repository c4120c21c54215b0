package fleet.com.intellij.lang.javascript.ecmascript6.parsing

import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.lang.WhitespacesBinders
import fleet.com.intellij.lang.ecmascript6.parsing.ES6ExpressionParser
import fleet.com.intellij.lang.ecmascript6.parsing.ES6Parser
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSKeywordSets
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.lang.javascript.JavaScriptParserBundle
import fleet.com.intellij.lang.javascript.parsing.FunctionParser
import fleet.com.intellij.lang.javascript.parsing.JSArrowFunctionDetector
import fleet.com.intellij.lang.javascript.parsing.JSPsiTypeParser
import fleet.com.intellij.lang.javascript.parsing.JavaScriptParserBase
import fleet.com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructure
import fleet.com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructureLeaf
import fleet.com.intellij.lang.javascript.parsing.modifiers.JSUnorderedModifiersStructure
import fleet.com.intellij.lang.typescript.BasicTypeScriptElementTypes
import fleet.com.intellij.openapi.diagnostic.Logger
import fleet.com.intellij.openapi.util.Key
import fleet.com.intellij.openapi.util.Ref
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet

import java.util.function.Predicate

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

import org.jetbrains.annotations.PropertyKey

open class TypeScriptPsiTypeParser<P : ES6Parser>(parser: P) : JSPsiTypeParser<P>(parser) {

    override fun parseQualifiedTypeNameTail(expr: PsiBuilder.Marker): Boolean {
        expr.drop()
        return tryParseTypeArgumentList(false, false, false)
    }

    override fun tryParseType(): Boolean {
        if (builder.tokenType === JSTokenTypes.COLON) {
            builder.advanceLexer()
            return parseType()
        }
        return false
    }

    override fun parseAfterDotInQualifiedTypeNameRest(allowStar: Boolean, marker: Ref<PsiBuilder.Marker>, separator: IElementType): Boolean {
        val type = builder.tokenType
        if (type === JSTokenTypes.LT) return true
        return super.parseAfterDotInQualifiedTypeNameRest(allowStar, marker, separator)
    }

    override fun parseType(): Boolean {
        val mark = builder.mark()
        if (!parseInUnionOrIntersectionType(true, true, true)) {
            mark.drop()
            return false
        }
        // A line break before `extends` ends the type, so an `extends` on the next line is never
        // read as the start of a conditional type.
        if (builder.tokenType === JSTokenTypes.EXTENDS_KEYWORD && !JavaScriptParserBase.hasLineTerminatorBefore(builder) &&
            isConditionalTypeAllowed()) {
            builder.advanceLexer()
            val result = parseConditionalType()
            mark.done(BasicTypeScriptElementTypes.CONDITIONAL_TYPE)
            return result
        }
        mark.drop()
        return true
    }

    private fun parseConditionalType(): Boolean {
        // The extends clause is parsed with conditional types turned off, so in `A extends B ? C :
        // D` the `?` ends B instead of starting a nested conditional type; both branches turn them
        // back on.
        val extendsType = parseTypeWithConditionalTypeAllowed(false)
        if (!extendsType) return false
        if (builder.tokenType !== JSTokenTypes.QUEST) {
            builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.question"))
            return false
        }
        builder.advanceLexer()
        val trueType = parseTypeWithConditionalTypeAllowed(true)
        if (!trueType) return false
        if (builder.tokenType !== JSTokenTypes.COLON) {
            builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.colon"))
            return false
        }
        builder.advanceLexer()
        return parseTypeWithConditionalTypeAllowed(true)
    }

    protected fun parseInUnionOrIntersectionType(expectedUnion: Boolean,
                                                 isTopLevel: Boolean,
                                                 functionTypeAllowedByContext: Boolean): Boolean {
        var typeCounter = 0
        var result: Boolean
        val unionTypeMarker = builder.mark()
        do {
            // A leading `|` or `&` before the first component is skipped, so `| A | B` is
            // accepted; after that the only separator ever consumed is the one isValidSeparator
            // matched.
            if (canAdvanceSeparator(expectedUnion)) {
                builder.advanceLexer()
            }
            typeCounter++
            result = when (expectedUnion) {
                // The union level calls itself with expectedUnion false to read intersections, so
                // `&` binds tighter than `|`: `A | B & C` becomes A | (B & C).
                true -> parseInUnionOrIntersectionType(false, isTopLevel && typeCounter == 1, functionTypeAllowedByContext)
                else -> {
                    // Only the first component of a top-level type may be an unparenthesized
                    // function type; a later component must put it in parentheses.
                    val functionTypeAllowed = isFunctionTypeAllowed(isTopLevel && typeCounter == 1, functionTypeAllowedByContext)
                    parseUnionOrIntersectionComponent(functionTypeAllowed)
                }
            }
        }
        while (result && isValidSeparator(expectedUnion))
        when {
            // A single component gets no wrapper node, so a plain `string` is not built as a
            // one-element union.
            typeCounter == 1 -> unionTypeMarker.drop()
            else -> unionTypeMarker.done(BasicTypeScriptElementTypes.UNION_OR_INTERSECTION_TYPE)
        }
        return result
    }

    protected open fun canAdvanceSeparator(expectedUnion: Boolean): Boolean {
        val separatorType = builder.tokenType
        return separatorType === JSTokenTypes.OR || separatorType === JSTokenTypes.AND
    }

    protected open fun isValidSeparator(expectedUnion: Boolean): Boolean {
        val type = builder.tokenType
        return when {
            expectedUnion -> type === JSTokenTypes.OR
            else -> type === JSTokenTypes.AND
        }
    }

    protected open fun isFunctionTypeAllowed(isFirstComponent: Boolean, allowedByContext: Boolean): Boolean {
        return isFirstComponent && allowedByContext
    }

    protected open fun parseUnionOrIntersectionComponent(functionTypeAllowed: Boolean): Boolean {
        val type = builder.tokenType
        if (type === JSTokenTypes.KEYOF_KEYWORD) {
            return advanceTypeKeywordAndNestedType(BasicTypeScriptElementTypes.TYPE_OPERATOR)
        }
        if (type === JSTokenTypes.AWAITED_KEYWORD) {
            return advanceTypeKeywordAndNestedType(BasicTypeScriptElementTypes.AWAITED_TYPE)
        }
        // When no identifier follows `infer`, parseInferType rolls back and `infer` is read as an
        // ordinary type name.
        if (type === JSTokenTypes.INFER_KEYWORD && parseInferType()) {
            return true
        }
        // Each union or intersection component gets conditional types allowed again, whatever the
        // enclosing context says, and the previous flag is restored afterwards so the setting
        // never leaks past this component.
        val wasConditionalTypeAllowed = builder.getUserData(IS_CONDITIONAL_TYPE_ALLOWED)
        builder.putUserData(IS_CONDITIONAL_TYPE_ALLOWED, true)
        val result = parseDistinctType(functionTypeAllowed, true)
        builder.putUserData(IS_CONDITIONAL_TYPE_ALLOWED, wasConditionalTypeAllowed)
        return result
    }

    private fun parseInferType(): Boolean {
        val marker = builder.mark()
        builder.advanceLexer()
        val type = builder.tokenType
        if (!isIdentifierToken(type)) {
            marker.rollbackTo()
            return false
        }
        builder.advanceLexer()
        tryParseConstraintOfInferType()
        marker.done(BasicTypeScriptElementTypes.INFER_TYPE)
        return true
    }

    private fun tryParseConstraintOfInferType() {
        if (builder.tokenType !== JSTokenTypes.EXTENDS_KEYWORD) return
        val mark = builder.mark()
        builder.advanceLexer()
        parseTypeWithConditionalTypeAllowed(false)
        // A QUEST after the constraint means the `extends` belongs to an enclosing conditional
        // type, so the constraint is undone and left for parseType to read.
        if (isConditionalTypeAllowed() && builder.tokenType === JSTokenTypes.QUEST) {
            // roll back to avoid conflict with conditional type: `T extends A ? B : C` should be parsed as conditional type, not as
            // `T extends (A ? B : C)`
            mark.rollbackTo()
        }
        else {
            mark.drop()
        }
    }

    /**
     * Runs parseType with the conditional-type flag set to the given value and restores the
     * previous value afterwards, even when it was unset (null).
     */
    private fun parseTypeWithConditionalTypeAllowed(isConditionalTypeAllowed: Boolean): Boolean {
        val wasConditionalTypeAllowed = builder.getUserData(IS_CONDITIONAL_TYPE_ALLOWED)
        builder.putUserData(IS_CONDITIONAL_TYPE_ALLOWED, isConditionalTypeAllowed)
        val result = parseType()
        builder.putUserData(IS_CONDITIONAL_TYPE_ALLOWED, wasConditionalTypeAllowed)
        return result
    }

    private fun isConditionalTypeAllowed(): Boolean {
        // An unset flag counts as allowed, so conditional types are permitted at the top level
        // until some caller turns them off.
        return builder.getUserData(IS_CONDITIONAL_TYPE_ALLOWED) != false
    }

    protected fun advanceTypeKeywordAndNestedType(type: IElementType): Boolean {
        val typeOperatorMarker = builder.mark()
        builder.advanceLexer()
        val result = parseUnionOrIntersectionComponent(true)
        typeOperatorMarker.done(type)
        return result
    }

    protected open fun parseDistinctType(functionTypeAllowed: Boolean, readonlyTypeAllowed: Boolean): Boolean {
        val type = builder.tokenType
        var typeMarker = builder.mark()
        var attListMarker: PsiBuilder.Marker? = null
        var result: Boolean
        if (type === JSTokenTypes.READONLY_KEYWORD) {
            if (readonlyTypeAllowed) {
                var parsed = false
                // Four markers are open here: typeMarker (outermost), beforeAttrList,
                // attListMarker (already done as the modifier list) and markerForArrayPostfix;
                // every branch below must close or drop each one exactly once, innermost first.
                var beforeAttrList: PsiBuilder.Marker? = builder.mark()
                attListMarker = builder.mark()
                builder.advanceLexer() // "readonly" in first place is supposed as modifier

                attListMarker.done(JSElementTypes.ATTRIBUTE_LIST)

                var markerForArrayPostfix: PsiBuilder.Marker? = builder.mark()
                if (builder.tokenType === JSTokenTypes.LBRACKET) {
                    val mark = builder.mark()
                    val tupleParsed = doParseTupleType()
                    if (tupleParsed) {
                        // `readonly [A, B]` with no `[]` after it becomes one tuple node that
                        // spans the modifier; with `[]` after it the tuple is kept as an inner
                        // node and the suffix loop builds the array.
                        if (!areArrayBracketsFollowing()) {
                            mark.drop() //remove mark for tuple type
                            markerForArrayPostfix!!.drop() // drop mark for readonly tail
                            markerForArrayPostfix = null
                            beforeAttrList!!.done(tupleTypeElementType)
                            beforeAttrList = null
                            attListMarker = null
                        }
                        else {
                            mark.done(tupleTypeElementType)
                        }
                        parsed = true
                    }
                    else {
                        mark.drop()
                    }
                }
                else {
                    // Any non-tuple type after `readonly` is accepted only if it ends in `[]`, as
                    // in `readonly string[]`; validateReadonlyTail only looks ahead and rewinds.
                    val parsedType = parseDistinctType(false, false)
                    if (parsedType) {
                        if (validateReadonlyTail()) {
                            parsed = true
                        }
                    }
                }

                beforeAttrList?.drop()
                // When the readonly form does not fit, the modifier is rolled back and `readonly`
                // is read again as a plain type name.
                if (!parsed) {
                    markerForArrayPostfix!!.drop()
                    attListMarker!!.rollbackTo()
                    attListMarker = null
                    result = parseNamedOrThisType()
                }
                else {
                    // Any array suffix is then built on the marker placed after the modifier, so
                    // parseSuffixType can wrap it together with the attribute list into a readonly
                    // array.
                    if (markerForArrayPostfix != null) {
                        typeMarker.drop()
                        typeMarker = markerForArrayPostfix
                    }
                    result = true
                }
            }
            else {
                result = parseNamedOrThisType()
            }
        }
        else {
            result = parseDistinctTypeNoSuffix(functionTypeAllowed)
        }
        // Suffixes are parsed only at the outer level; the nested call from the readonly branch
        // passes false, so `readonly T[]` is not split into pieces too early.
        if (readonlyTypeAllowed) {
            result = result and parseSuffixType(typeMarker, attListMarker)
        }
        else {
            typeMarker.drop()
        }
        return result
    }

    protected open fun parseDistinctTypeNoSuffix(functionTypeAllowed: Boolean): Boolean {
        val type = builder.tokenType
        if (type === JSTokenTypes.LPAR) {
            return parseFunctionOrParenthesizedType(functionTypeAllowed)
        }

        if (type === JSTokenTypes.NEW_KEYWORD || type === JSTokenTypes.LT || isAbstractNew(type)) {
            return parseFunctionType()
        }

        if (type === JSTokenTypes.LBRACE) {
            return if (isStartOfMappedType()) parseMappedType() else parseObjectType()
        }

        if (type === JSTokenTypes.LBRACKET) {
            return parseTupleType()
        }

        if (type === JSTokenTypes.IMPORT_KEYWORD) {
            val marker = builder.mark()
            parseImportTypeInner()
            marker.done(singleTypeElementType)
            return true
        }

        if (type === JSTokenTypes.TYPEOF_KEYWORD) {
            if (builder.lookAhead(1) === JSTokenTypes.IMPORT_KEYWORD) {
                val marker = builder.mark()
                builder.advanceLexer()
                parseImportTypeInner()
                marker.done(singleTypeElementType)
            }
            else {
                val marker = builder.mark()
                builder.advanceLexer()
                parseTypeOfInnerExpression()
                marker.done(BasicTypeScriptElementTypes.TYPEOF_TYPE)
            }
            return true
        }

        if (type === JSTokenTypes.THIS_KEYWORD && builder.lookAhead(1) !== JSTokenTypes.IS_KEYWORD) {
            val marker = builder.mark()
            builder.advanceLexer()
            marker.done(BasicTypeScriptElementTypes.THIS_TYPE)
            return true
        }

        if (type === JSTokenTypes.THIS_KEYWORD || type === JSTokenTypes.ASSERTS_KEYWORD ||
            NON_REFERENCE_PRIMITIVE_TYPES.contains(type) || isIdentifierToken(type)) {
            return parseNamedOrThisType()
        }

        if (JSTokenTypes.STRING_LITERALS.contains(type)) {
            parseSingleTokenLiteralType(BasicTypeScriptElementTypes.STRING_LITERAL_TYPE)
            return true
        }

        if (type === JSTokenTypes.BACKQUOTE) {
            if (builder.lookAhead(1) === JSTokenTypes.STRING_TEMPLATE_PART && builder.lookAhead(2) === JSTokenTypes.BACKQUOTE
                && allowSingleTemplateLiteralInType()) {
                parseStringTemplateAsTypeLiteral()
                return true
            }
            return parseTemplateLiteralType()
        }

        if (type === JSTokenTypes.NUMERIC_LITERAL ||
            (type === JSTokenTypes.MINUS && builder.lookAhead(1) === JSTokenTypes.NUMERIC_LITERAL)) {
            val literalTypeMark = builder.mark()
            var prefixMark: PsiBuilder.Marker? = null
            if (type === JSTokenTypes.MINUS) {
                prefixMark = builder.mark()
                builder.advanceLexer()
            }

            val expressionMarker = builder.mark()
            builder.advanceLexer()
            expressionMarker.done(JSElementTypes.LITERAL_EXPRESSION)
            prefixMark?.done(JSElementTypes.PREFIX_EXPRESSION)
            literalTypeMark.done(BasicTypeScriptElementTypes.NUMBER_LITERAL_TYPE)
            return true
        }

        if (JSTokenTypes.BOOLEAN_LITERALS.contains(type)) {
            parseSingleTokenLiteralType(BasicTypeScriptElementTypes.BOOLEAN_LITERAL_TYPE)
            return true
        }

        if (type === JSTokenTypes.FUNCTION_KEYWORD) {
            return parseJSDocFunctionType()
        }

        if (type === JSTokenTypes.EXCL || type === JSTokenTypes.MULT || type === JSTokenTypes.QUEST) {
            return parseJSDocAnyOrDecoratedType()
        }

        builder.error(getTypeNameExpectedMessage())
        return false
    }

    protected fun parseFunctionOrParenthesizedType(functionTypeAllowed: Boolean): Boolean {
        // A parenthesis opens a function type only when the lookahead in isFunctionTypeExpected
        // points to a parameter list; otherwise it is a parenthesized type.
        val isFunctionType = functionTypeAllowed && isFunctionTypeExpected
        var result: Boolean
        if (isFunctionType) {
            result = parseFunctionType()
        }
        else {
            val parenthesized = builder.mark()
            builder.advanceLexer()
            result = parseType()
            if (builder.tokenType === JSTokenTypes.RPAR) {
                builder.advanceLexer()
            }
            else {
                builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.rparen"))
                result = false
            }
            parenthesized.done(BasicTypeScriptElementTypes.PARENTHESIZED)
        }
        return result
    }

    private fun parseJSDocAnyOrDecoratedType(): Boolean {
        var mark = builder.mark()
        val startToken = builder.tokenType
        builder.advanceLexer()
        if (startToken === JSTokenTypes.MULT) {
            mark.done(singleTypeElementType)
            return true
        }
        val result = parseDistinctType(false, false)
        // For `?` with no type after it, the token alone becomes a single type (an unknown type),
        // as `*` does. A `!` without a type after it stays a decorated type and reports failure.
        if (!result && startToken !== JSTokenTypes.EXCL) {
            mark.rollbackTo()
            mark = builder.mark()
            builder.advanceLexer()
            mark.done(singleTypeElementType)
            return true
        }

        mark.done(BasicTypeScriptElementTypes.JSDOC_DECORATED_TYPE)
        return result
    }

    protected open fun parseJSDocFunctionType(): Boolean {
        val mark = builder.mark()
        builder.advanceLexer()
        var token = builder.tokenType
        if (token === JSTokenTypes.LPAR) {
            builder.advanceLexer()
            var success = true
            if (builder.tokenType !== JSTokenTypes.RPAR) {
                while (true) {
                    if (!parseJSDocFunctionTypeParameter()) {
                        success = false
                        break
                    }
                    val type = builder.tokenType
                    if (type === JSTokenTypes.RPAR) {
                        builder.advanceLexer()
                        break
                    }
                    if (type !== JSTokenTypes.COMMA) {
                        success = false
                        break
                    }
                    builder.advanceLexer()
                }
            }
            else {
                val emptyMarker = builder.mark()
                // Empty parentheses still get an EMPTY_EXPRESSION child, so `function()` holds a
                // node inside its parameter list.
                emptyMarker.done(JSElementTypes.EMPTY_EXPRESSION)
                builder.advanceLexer()
            }

            // A broken parameter list still yields a JSDoc function type node with an error, so
            // parsing goes on after it.
            if (!success) {
                builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.type"))
                mark.done(BasicTypeScriptElementTypes.JSDOC_FUNCTION_TYPE)
                return true
            }

            token = builder.tokenType
        }

        if (token === JSTokenTypes.COLON) {
            builder.advanceLexer()
            parseType()
        }
        mark.done(BasicTypeScriptElementTypes.JSDOC_FUNCTION_TYPE)
        return true
    }

    /**
     * Parses a single parameter of a JSDoc `function(...)` type.
     */
    fun parseJSDocFunctionTypeParameter(): Boolean {
        val mark = builder.mark()
        val type = builder.tokenType
        // A bare `...` that is followed by `)`, `,` or end of input is a complete variadic
        // parameter with no type.
        if (type === JSTokenTypes.DOT_DOT_DOT) {
            builder.advanceLexer()
            val type = builder.tokenType
            if (type === JSTokenTypes.RPAR || type === JSTokenTypes.COMMA || builder.eof()) {
                mark.done(BasicTypeScriptElementTypes.JSDOC_FUNCTION_TYPE_PARAMETER)
                return true
            }
        }
        else if (type === JSTokenTypes.NEW_KEYWORD || type === JSTokenTypes.THIS_KEYWORD) {
            builder.advanceLexer()
            val kind = builder.tokenType
            if (kind !== JSTokenTypes.COLON) {
                mark.done(BasicTypeScriptElementTypes.JSDOC_FUNCTION_TYPE_PARAMETER)
                return true
            }

            builder.advanceLexer()
        }
        if (isIdentifierToken(builder.tokenType)) {
            if (builder.lookAhead(1) === JSTokenTypes.COLON) {
                // `name:` is skipped as a parameter label, except for `module:`, `event:` and
                // `external:`, which stay part of the type.
                if (isPossibleTypePrefxiWithColon()) {
                    builder.advanceLexer()
                    builder.advanceLexer()
                }
            }
            else if (builder.lookAhead(1) === JSTokenTypes.QUEST && builder.lookAhead(2) === JSTokenTypes.COLON) {
                builder.advanceLexer()
                builder.advanceLexer()
                builder.advanceLexer()
            }
        }
        val result = parseType()
        if (builder.tokenType === JSTokenTypes.COMMA) {
            val next = builder.lookAhead(1)
            if (isIdentifierToken(next)) {
                val temp = builder.mark()
                builder.advanceLexer()
                // A trailing `, optional` is remapped to `?` so the optional marker below handles
                // it.
                if ("optional" == builder.tokenText) {
                    builder.remapCurrentToken(JSTokenTypes.QUEST)
                    builder.advanceLexer()
                    temp.drop()
                }
                else {
                    temp.rollbackTo()
                }
            }
        }
        if (builder.tokenType === JSTokenTypes.QUEST || builder.tokenType === JSTokenTypes.EQ) {
            builder.advanceLexer()
            val valueCandidate = builder.tokenType
            if (isIdentifierToken(valueCandidate) || valueCandidate === JSTokenTypes.STRING_LITERAL || valueCandidate === JSTokenTypes.TRUE_KEYWORD || valueCandidate === JSTokenTypes.FALSE_KEYWORD || valueCandidate === JSTokenTypes.NULL_KEYWORD || valueCandidate === JSTokenTypes.UNDEFINED_KEYWORD) {
                builder.advanceLexer()
            }
        }
        mark.done(BasicTypeScriptElementTypes.JSDOC_FUNCTION_TYPE_PARAMETER)
        return result
    }

    private fun isPossibleTypePrefxiWithColon(): Boolean {
        return builder.tokenType !== JSTokenTypes.MODULE_KEYWORD && "event" != builder.tokenText && "external" != builder.tokenText
    }

    /**
     * Pure lookahead: it scans `[...]` groups after the type and always rolls back. It returns
     * true only when every group parses and the last one is empty, e.g. `T[K][]` gives true while
     * `T[]` followed by `[K]` gives false.
     */
    private fun validateReadonlyTail(): Boolean {
        var indexerTailMarker: PsiBuilder.Marker? = null
        var parsedIndexerTail = true
        var lastIsIndexer = false
        while (builder.tokenType === JSTokenTypes.LBRACKET) {
            if (indexerTailMarker == null) {
                indexerTailMarker = builder.mark()
            }
            builder.advanceLexer()
            if (builder.tokenType === JSTokenTypes.RBRACKET) {
                builder.advanceLexer()
                lastIsIndexer = true
            }
            else {
                lastIsIndexer = false
                parsedIndexerTail = parseType()
                if (!parsedIndexerTail) {
                    break
                }
                if (builder.tokenType !== JSTokenTypes.RBRACKET) {
                    parsedIndexerTail = false
                    break
                }
                builder.advanceLexer()
            }
        }
        indexerTailMarker?.rollbackTo()
        return parsedIndexerTail && lastIsIndexer
    }

    private fun parseStringTemplateAsTypeLiteral() {
        val mMarker = builder.mark()
        val expressionMarker = builder.mark()
        builder.advanceLexer()
        builder.advanceLexer()
        builder.advanceLexer()
        expressionMarker.done(JSElementTypes.STRING_TEMPLATE_EXPRESSION)
        mMarker.done(BasicTypeScriptElementTypes.STRING_LITERAL_TYPE)
    }

    private fun parseTemplateLiteralType(): Boolean {
        LOG.assertTrue(builder.tokenType === JSTokenTypes.BACKQUOTE)

        var parsedSomething = false

        val templateLiteralType = builder.mark()
        builder.advanceLexer()

        // Each round takes a text part, a `${type}` substitution or one stray token; a missing
        // closing backquote at end of input keeps the partial node and returns whether anything
        // was read.
        while (builder.tokenType !== JSTokenTypes.BACKQUOTE) {
            if (builder.eof()) {
                builder.error(JavaScriptParserBundle.message("javascript.parser.message.missing.back.quote"))
                templateLiteralType.done(BasicTypeScriptElementTypes.TEMPLATE_LITERAL_TYPE)
                return parsedSomething
            }

            if (builder.tokenType === JSTokenTypes.STRING_TEMPLATE_PART) {
                builder.advanceLexer()
            }
            else if (builder.tokenType === JSTokenTypes.DOLLAR) {
                builder.advanceLexer()

                if (builder.tokenType === JSTokenTypes.LBRACE) {
                    builder.advanceLexer()
                    if (!parseType()) {
                        builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.type.name"))
                    }
                    JavaScriptParserBase.checkMatches(builder, JSTokenTypes.RBRACE, "javascript.parser.message.expected.rbrace")
                }
            }
            else {
                builder.error(JavaScriptParserBundle.message("javascript.parser.message.missing.back.quote"))
                builder.advanceLexer()
            }

            parsedSomething = true
        }
        JavaScriptParserBase.checkMatches(builder, JSTokenTypes.BACKQUOTE, "javascript.parser.message.missing.back.quote")
        templateLiteralType.done(BasicTypeScriptElementTypes.TEMPLATE_LITERAL_TYPE)
        return true
    }

    /**
     * Subclasses can return false to make even single-part templates go through the template
     * literal path.
     */
    protected open fun allowSingleTemplateLiteralInType(): Boolean {
        return true
    }

    private fun areArrayBracketsFollowing(): Boolean {
        return builder.tokenType === JSTokenTypes.LBRACKET && builder.lookAhead(1) === JSTokenTypes.RBRACKET
    }

    private fun parseNamedOrThisType(): Boolean {
        var result = false
        val isAssert = builder.tokenType === JSTokenTypes.ASSERTS_KEYWORD
        // With `asserts` the lookahead skips one more token, so both `x is T` and `asserts x is T`
        // reach the predicate branch.
        val lookAhead = builder.lookAhead(if (isAssert) 2 else 1)
        if (lookAhead === JSTokenTypes.IS_KEYWORD) {
            val marker = builder.mark()
            if (isAssert) {
                builder.advanceLexer()
            }
            val innerMarker = builder.mark()
            builder.advanceLexer()
            innerMarker.done(JSElementTypes.REFERENCE_EXPRESSION)
            // A line break before `is` rules out a predicate, so the reference is rolled back and
            // parsed as a plain type.
            result = if (!JavaScriptParserBase.hasLineTerminatorBefore(builder)) {
                parseTypePredicate(marker)
            }
            else {
                marker.rollbackTo()
                parseSingleOrPrimitiveType()
            }
        }
        else if (isAssert) {
            val marker = builder.mark()
            builder.advanceLexer()
            val innerMarker = builder.mark()
            builder.advanceLexer()
            innerMarker.done(JSElementTypes.REFERENCE_EXPRESSION)
            marker.done(BasicTypeScriptElementTypes.TYPE_PREDICATE)
            result = true
        }
        else {
            var isUniqueSymbol = false
            // `unique symbol` becomes one single type; `unique` with anything else is rolled back
            // and read as a type name.
            if (isIdentifierToken(lookAhead) && "unique" == builder.tokenText) {
                val mark = builder.mark()
                builder.advanceLexer()
                if ("symbol" != builder.tokenText) {
                    mark.rollbackTo()
                }
                else {
                    builder.advanceLexer()
                    mark.done(singleTypeElementType)
                    isUniqueSymbol = true
                }
            }
            result = isUniqueSymbol || parseSingleOrPrimitiveType()
        }
        return result
    }

    protected open fun parseTypeOfInnerExpression(): Boolean {
        if (builder.tokenType === JSTokenTypes.THIS_KEYWORD) {
            var marker = builder.mark()
            parser.buildTokenElement(JSElementTypes.THIS_EXPRESSION)
            // `typeof this.#x`: the private name is folded into a reference before the qualified
            // name goes on.
            if (builder.tokenType === JSTokenTypes.DOT && builder.lookAhead(1) === JSTokenTypes.PRIVATE_KEYWORD) {
                builder.advanceLexer()
                builder.advanceLexer()
                marker.done(JSElementTypes.REFERENCE_EXPRESSION)
                marker = marker.precede()
            }
            if (!parseQualifiedTypeNameRest(false, marker)) {
                builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
                return false
            }
            return true
        }
        if (!parseQualifiedTypeName()) {
            builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
            return false
        }
        return true
    }

    private fun parseImportTypeInner() {
        val expr = builder.mark()
        val call = builder.mark()
        parser.expressionParser.parseImportCall(call)
        if (!parseQualifiedTypeNameRest(false, expr)) {
            builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
        }
    }

    protected fun parseSuffixType(typeMarker: PsiBuilder.Marker): Boolean {
        return parseSuffixType(typeMarker, null)
    }

    protected open fun parseSuffixType(typeMarker: PsiBuilder.Marker, attributeListMarker: PsiBuilder.Marker?): Boolean {
        var marker = typeMarker
        var result = true
        while (canContinueParsingArray()) {
            builder.advanceLexer()
            if (isStartOfType) {
                parseType()
                if (builder.tokenType !== JSTokenTypes.RBRACKET) {
                    builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.rbracket"))
                    result = false
                    break
                }
                builder.advanceLexer()
                marker.done(BasicTypeScriptElementTypes.INDEXED_ACCESS_TYPE)
            }
            else {
                if (builder.tokenType !== JSTokenTypes.RBRACKET) {
                    builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.rbracket"))
                    result = false
                    break
                }
                builder.advanceLexer()
                // For a readonly type, the last `[]` before the suffix stops wraps the modifier
                // list together with the element type in the ARRAY_TYPE, which makes it a readonly
                // array.
                if (attributeListMarker != null && !canContinueParsingArray()) {
                    marker.drop()

                    // switch array to readonly array
                    attributeListMarker.precede().done(BasicTypeScriptElementTypes.ARRAY_TYPE)
                    return true
                }

                marker.done(BasicTypeScriptElementTypes.ARRAY_TYPE)
            }
            // Each finished suffix gets a new enclosing marker, so `T[K][]` nests as
            // ARRAY_TYPE(INDEXED_ACCESS_TYPE(T)).
            marker = marker.precede()
        }
        marker.drop()
        return result
    }

    private fun canContinueParsingArray(): Boolean {
        // A `[` on a new line starts a new statement instead of continuing the type as an array or
        // index suffix.
        return builder.tokenType === JSTokenTypes.LBRACKET && !JavaScriptParserBase.hasLineTerminatorBefore(builder)
    }

    private fun parseSingleTokenLiteralType(literalType: IElementType) {
        val typeMarker = builder.mark()
        val errorMessage = parser.expressionParser.validateLiteral()
        parser.buildTokenElement(JSElementTypes.LITERAL_EXPRESSION)
        if (errorMessage != null) {
            builder.error(errorMessage)
        }

        typeMarker.done(literalType)
    }


    private fun parseSingleOrPrimitiveType(): Boolean {
        if (NON_REFERENCE_PRIMITIVE_TYPES.contains(builder.tokenType)) {
            val marker = builder.mark()
            builder.advanceLexer()
            marker.done(singleTypeElementType)
            return true
        }

        return parserSingleType()
    }

    protected fun parserSingleType(): Boolean {
        val marker = builder.mark()
        val result = parseQualifiedTypeName()
        marker.done(singleTypeElementType)
        return result
    }

    private fun parseTypePredicate(marker: PsiBuilder.Marker): Boolean {
        builder.advanceLexer() // is
        val result = parseType()
        marker.done(BasicTypeScriptElementTypes.TYPE_PREDICATE)
        return result
    }

    protected open val isFunctionTypeExpected: Boolean
        get() = isFunctionTypeExpected(0)

    /**
     * Lookahead from the token after `(`: `()`, `(...`, a destructuring pattern that forms an
     * arrow, `(x,`, `(x:`, `(x?` or `(x) =>` all mean a function type. `(x)` with no `=>` after it
     * is a parenthesized type.
     */
    private fun isFunctionTypeExpected(startIndex: Int): Boolean {
        val elementTypeAfterLPar = builder.lookAhead(startIndex + 1)
        // A null lookahead (end of input) is taken as a function type.
        if (elementTypeAfterLPar === null || elementTypeAfterLPar === JSTokenTypes.RPAR) {
            return true
        }

        if (elementTypeAfterLPar === JSTokenTypes.DOT_DOT_DOT) {
            return true
        }

        if (FunctionParser.willParseDestructuringAssignment(elementTypeAfterLPar) &&
            JSArrowFunctionDetector.isArrowFunctionType(builder, parser.functionParser)) {
            return true
        }

        if (elementTypeAfterLPar !== JSTokenTypes.THIS_KEYWORD && !isIdentifierToken(elementTypeAfterLPar)) {
            return false
        }

        val elementTypeAfterIdentifier = builder.lookAhead(startIndex + 2)
        if (isDefinitelyFunctionToken(elementTypeAfterIdentifier)) {
            return true
        }

        if (elementTypeAfterIdentifier === JSTokenTypes.RPAR) {
            val elementTypeAfterRPar = builder.lookAhead(startIndex + 3)
            if (elementTypeAfterRPar === JSTokenTypes.EQGT) {
                return true
            }
        }

        return false
    }

    protected open fun isDefinitelyFunctionToken(elementTypeAfterIdentifier: IElementType?): Boolean {
        return (elementTypeAfterIdentifier === JSTokenTypes.COMMA) ||
            (elementTypeAfterIdentifier === JSTokenTypes.COLON) ||
            (elementTypeAfterIdentifier === JSTokenTypes.QUEST);
    }

    private fun parseFunctionType(): Boolean {
        val marker = builder.mark()
        if (builder.tokenType === JSTokenTypes.ABSTRACT_KEYWORD) {
            val attributeList = builder.mark()
            builder.advanceLexer()
            attributeList.done(JSElementTypes.ATTRIBUTE_LIST)
        }

        if (builder.tokenType === JSTokenTypes.NEW_KEYWORD) {
            builder.advanceLexer()
        }

        var result = parseFunctionParameterList()
        result = parseFunctionReturnType(marker, result)
        return result
    }

    private fun isAbstractNew(type: IElementType?): Boolean {
        return type === JSTokenTypes.ABSTRACT_KEYWORD && builder.lookAhead(1) === JSTokenTypes.NEW_KEYWORD
    }

    protected open fun parseFunctionReturnType(marker: PsiBuilder.Marker, result: Boolean): Boolean {
        var result = result
        result = result and JavaScriptParserBase.checkMatches(builder, JSTokenTypes.EQGT, "javascript.parser.message.expected.eqgt")
        result = result and parseTypeWithConditionalTypeAllowed(true)
        marker.done(BasicTypeScriptElementTypes.FUNCTION_TYPE)
        return result
    }

    private fun parseTupleType(): Boolean {
        val marker = builder.mark()
        val result = doParseTupleType()
        marker.done(tupleTypeElementType)
        return result
    }

    protected open val tupleTypeElementType: IElementType
        get() = BasicTypeScriptElementTypes.TUPLE_TYPE

    protected open fun doParseTupleType(): Boolean {
        var result = true
        assert(builder.tokenType === JSTokenTypes.LBRACKET)
        builder.advanceLexer()
        var commaExpected = false
        // Extra commas and empty slots are reported and skipped; a trailing comma before `]` is
        // allowed.
        while (builder.tokenType !== JSTokenTypes.RBRACKET && !builder.eof()) {
            if (commaExpected) {
                if (!JavaScriptParserBase.checkMatches(
                        builder,
                        JSTokenTypes.COMMA,
                        "javascript.parser.message.expected.tuple.comma.or.rbracket"
                    )) {
                    result = false
                    break
                }
            }
            if (builder.tokenType === JSTokenTypes.COMMA) {
                builder.error(getTypeNameExpectedMessage())
                while (builder.tokenType === JSTokenTypes.COMMA) {
                    builder.advanceLexer()
                }
            }
            if (builder.tokenType === JSTokenTypes.RBRACKET) {
                break
            }
            result = parseTupleTypeMember()
            if (!result) break
            commaExpected = true
        }
        result = result and JavaScriptParserBase.checkMatches(builder, JSTokenTypes.RBRACKET, "javascript.parser.message.expected.rbracket")
        return result
    }

    private fun parseTupleTypeMember(): Boolean {
        val element = builder.mark()
        val isSpread = builder.tokenType === JSTokenTypes.DOT_DOT_DOT
        if (isSpread) {
            builder.advanceLexer()
        }
        // `name:` or `name?:` starts a labelled member; otherwise a trailing `?` marks the element
        // optional, except after a spread.
        if (isTupleElementName) {
            builder.advanceLexer() //name
            if (builder.tokenType === JSTokenTypes.QUEST) {
                builder.advanceLexer()
            }
            assert(builder.tokenType === JSTokenTypes.COLON)
            builder.advanceLexer()
            //type
            if (!parseType()) {
                element.drop()
                return false
            }
        }
        else {
            if (!parseType()) {
                element.drop()
                return false
            }
            if (!isSpread && builder.tokenType === JSTokenTypes.QUEST) {
                //optional
                builder.advanceLexer()
            }
        }
        element.done(BasicTypeScriptElementTypes.TUPLE_MEMBER_ELEMENT)
        return true
    }

    private val isTupleElementName: Boolean
        get() = JSKeywordSets.IDENTIFIER_NAMES.contains(builder.tokenType) && isStartOfType && isNextTokenColonOrQuestionColon

    private val isNextTokenColonOrQuestionColon: Boolean
        get() {
            val type = builder.lookAhead(1)
            return type === JSTokenTypes.COLON || type === JSTokenTypes.QUEST && builder.lookAhead(2) === JSTokenTypes.COLON
        }

    open fun parseObjectType(): Boolean {
        if (builder.tokenType !== JSTokenTypes.LBRACE) {
            builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.lbrace"))
            return false
        }

        return parseObjectType(JSTokenTypes.RBRACE, "javascript.parser.message.missing.rbrace")
    }

    fun parseMappedType(): Boolean {
        val mark = builder.mark()
        val result = parseMappedTypeNoMarker()
        mark.done(BasicTypeScriptElementTypes.MAPPED_TYPE)
        return result
    }

    /**
     * A mapped type needs `{` followed by an optional `+`/`-`, an optional `readonly`, then `[
     * identifier in`; e.g. `{ -readonly [K in T]: X }` is checked at lookahead offsets 3, 4 and 5.
     */
    protected fun isStartOfMappedType(): Boolean {
        var startCheckIndex = 1

        var type = builder.lookAhead(1)

        if (type === JSTokenTypes.PLUS || type === JSTokenTypes.MINUS) {
            type = builder.lookAhead(2)
            startCheckIndex++
        }

        if (type === JSTokenTypes.READONLY_KEYWORD) {
            startCheckIndex++
        }

        type = builder.lookAhead(startCheckIndex)
        if (type == null) return false

        if (type !== JSTokenTypes.LBRACKET) return false

        type = builder.lookAhead(startCheckIndex + 1)

        if (!isIdentifierToken(type)) return false

        type = builder.lookAhead(startCheckIndex + 2)

        return type === JSTokenTypes.IN_KEYWORD
    }

    protected fun parseMappedTypeNoMarker(): Boolean {
        if (!JavaScriptParserBase.checkMatches(builder, JSTokenTypes.LBRACE, "javascript.parser.message.expected.lbrace")) return false
        var tokenType = builder.tokenType
        var mustHaveReadonly = false
        // A `+` or `-` prefix makes the following `readonly` or `?` required.
        if (tokenType === JSTokenTypes.PLUS ||
            tokenType === JSTokenTypes.MINUS) {
            builder.advanceLexer()
            mustHaveReadonly = true
        }
        if (!mustHaveReadonly && builder.tokenType === JSTokenTypes.READONLY_KEYWORD) {
            builder.advanceLexer()
        }
        if (mustHaveReadonly && !JavaScriptParserBase.checkMatches(builder, JSTokenTypes.READONLY_KEYWORD, "javascript.parser.message.expected.readonly")) {
            return false
        }
        if (!JavaScriptParserBase.checkMatches(builder, JSTokenTypes.LBRACKET, "javascript.parser.message.expected.lbracket")) return false
        if (!parseMappedTypeParameter()) return false
        if (!JavaScriptParserBase.checkMatches(builder, JSTokenTypes.RBRACKET, "javascript.parser.message.expected.rbracket")) return false
        var mustHaveQuestion = false
        tokenType = builder.tokenType
        if (tokenType === JSTokenTypes.PLUS ||
            tokenType === JSTokenTypes.MINUS) {
            builder.advanceLexer()
            mustHaveQuestion = true
        }
        if (!mustHaveQuestion && builder.tokenType === JSTokenTypes.QUEST) {
            builder.advanceLexer()
        }
        if (mustHaveQuestion && !JavaScriptParserBase.checkMatches(builder, JSTokenTypes.QUEST, "javascript.parser.message.expected.question")) {
            return false
        }
        tryParseType()
        parser.statementParser.forceCheckForSemicolon()
        return JavaScriptParserBase.checkMatches(builder, JSTokenTypes.RBRACE, "javascript.parser.message.expected.rbrace")
    }

    protected fun parseMappedTypeParameter(): Boolean {
        val parameter = builder.mark()
        if (!isIdentifierToken(builder.tokenType)) {
            parameter.drop()
            return false
        }
        builder.advanceLexer()
        if (!JavaScriptParserBase.checkMatches(builder, JSTokenTypes.IN_KEYWORD, "javascript.parser.message.expected.in")) {
            parameter.drop()
            return false
        }
        var result = parseType()
        if (builder.tokenType === JSTokenTypes.AS_KEYWORD) {
            builder.advanceLexer()
            result = result and parseType()
        }
        parameter.done(BasicTypeScriptElementTypes.MAPPED_TYPE_PARAMETER)
        return result
    }

    protected fun parseObjectType(rBraceType: IElementType, @PropertyKey(resourceBundle = "messages.fleet.JavaScriptParserBundle") missingRBraceMessageKey: String): Boolean {
        val mark = builder.mark()
        val lBraceType = builder.tokenType
        builder.advanceLexer()
        while (builder.tokenType !== rBraceType) {
            // A nested opening brace before the closer is taken as a missing closer, which stops
            // runaway consumption.
            if (builder.eof() || builder.tokenType === lBraceType) {
                builder.error(JavaScriptParserBundle.message(missingRBraceMessageKey))
                mark.done(BasicTypeScriptElementTypes.OBJECT_TYPE)
                return false
            }
            parseTypeMember()
        }

        builder.advanceLexer()
        mark.done(BasicTypeScriptElementTypes.OBJECT_TYPE)
        return true
    }

    protected open fun parseTypeMember(): Boolean {
        val typeMember = builder.mark()
        parser.parseModifiers(TYPE_MEMBER_MODIFIERS, true, AFTER_TYPE_MEMBER_MODIFIERS_PREDICATE)
        return parseTypeMember(typeMember)
    }

    /**
     * @return false - some error in type annotation
     */
    protected fun parseTypeMember(typeMember: PsiBuilder.Marker): Boolean {
        var result: Boolean
        val firstToken = builder.tokenType
        if (isFunctionHeaderStart(firstToken) || firstToken === JSTokenTypes.NEW_KEYWORD && isFunctionHeaderStart(builder.lookAhead(1))) {
            result = parseFunctionHeaderNoMarker(typeMember, JSElementTypes.CALL_SIGNATURE)
        }
        else if ((firstToken === JSTokenTypes.GET_KEYWORD || firstToken === JSTokenTypes.SET_KEYWORD) &&
            JSKeywordSets.PROPERTY_NAMES.contains(builder.lookAhead(1))) {
            val attributeList = builder.mark()
            builder.advanceLexer()
            attributeList.done(JSElementTypes.ATTRIBUTE_LIST)
            parser.expressionParser.advancePropertyName(builder.tokenType)
            result = parseInterfaceSimplePropertyOrFunction(typeMember)
        }
        else if (JSKeywordSets.PROPERTY_NAMES.contains(firstToken)) {
            parser.expressionParser.advancePropertyName(firstToken)

            result = parseInterfaceSimplePropertyOrFunction(typeMember)
        }
        else if (firstToken === JSTokenTypes.LBRACKET) {
            result = if (isIndexSignatureProperty) {
                parseIndexSignatureNoMarker(typeMember, false)
            }
            else {
                parseTypeMemberPropertyName()
                parseInterfaceSimplePropertyOrFunction(typeMember)
            }
        }
        else if (firstToken === JSTokenTypes.COLON || firstToken === JSTokenTypes.QUEST) {
            builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.type.member"))
            parseInterfaceSimplePropertyOrFunction(typeMember)
            result = false
        }
        else {
            builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.type.member"))
            builder.advanceLexer()
            typeMember.drop()
            result = false
        }
        // Members are separated by `;`, `,` or a newline; any other separator is an error.
        forceCheckForSemicolonOrComma()
        return result
    }

    protected open fun parseTypeMemberPropertyName() {
        parser.expressionParser.parsePropertyName()
    }

    protected fun isFunctionHeaderStart(token: IElementType?): Boolean {
        return token === JSTokenTypes.LPAR || token === JSTokenTypes.LT
    }

    protected fun forceCheckForSemicolonOrComma() {
        val checkForSemicolon = parser.statementParser.checkForSemicolon()
        if (!checkForSemicolon) {
            val checkForComma = checkForComma()
            if (!checkForComma &&
                !JavaScriptParserBase.hasLineTerminatorBefore(builder)) {
                builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.newline.or.semicolon"))
            }
        }
    }

    private fun checkForComma(): Boolean {
        val tokenType = builder.tokenType
        if (tokenType === JSTokenTypes.COMMA) {
            builder.advanceLexer()
            return true
        }
        return false
    }

    fun parseInterfaceSimplePropertyOrFunction(typeMember: PsiBuilder.Marker): Boolean {
        if (builder.tokenType === JSTokenTypes.QUEST) {
            builder.advanceLexer()
        }
        if (isFunctionHeaderStart(builder.tokenType)) {
            parseFunctionHeaderNoMarker(typeMember, functionSignatureElementType)
        }
        else {
            if (builder.tokenType === JSTokenTypes.COLON) {
                tryParseObjectMemberType()
            }
            typeMember.done(propertySignatureElementType)
            typeMember.setCustomEdgeTokenBinders(
                JavaScriptParserBase.INCLUDE_DOC_COMMENT_AT_LEFT,
                WhitespacesBinders.DEFAULT_RIGHT_BINDER
            )
        }
        return true
    }

    protected open val propertySignatureElementType: IElementType
        get() = BasicTypeScriptElementTypes.PROPERTY_SIGNATURE

    protected open fun tryParseObjectMemberType(): Boolean {
        return tryParseType()
    }

    protected open val functionSignatureElementType: IElementType
        get() = JSElementTypes.FUNCTION_SIGNATURE

    open val isIndexSignatureProperty: Boolean
        get() {
            val firstToken = builder.tokenType
            if (firstToken !== JSTokenTypes.LBRACKET) {
                return false
            }
            else {
                val secondToken = builder.lookAhead(1)
                if (!isIdentifierToken(secondToken)) {
                    return false
                }
                else {
                    val thirdToken = builder.lookAhead(2)
                    return thirdToken === JSTokenTypes.COLON
                }
            }
        }

    private fun parseFunctionHeaderNoMarker(marker: PsiBuilder.Marker, elementType: IElementType): Boolean {
        if (builder.tokenType === JSTokenTypes.NEW_KEYWORD) {
            builder.advanceLexer()
        }

        assert(isFunctionHeaderStart(builder.tokenType))
        var result = parseFunctionParameterList()
        result = result and (builder.tokenType !== JSTokenTypes.COLON || tryParseType())
        marker.done(elementType)
        marker.setCustomEdgeTokenBinders(
            JavaScriptParserBase.INCLUDE_DOC_COMMENT_AT_LEFT,
            WhitespacesBinders.DEFAULT_RIGHT_BINDER
        )
        return result
    }

    protected open fun parseFunctionParameterList(): Boolean {
        return !parser.functionParser.parseParameterList(false).hasErrors
    }

    open fun parseIndexSignatureNoMarker(marker: PsiBuilder.Marker, checkSemicolon: Boolean): Boolean {
        return parseIndexSignatureNoMarker(marker, builder, parser, checkSemicolon, true)
    }

    protected val isStartOfType: Boolean
        get() = isStartOfType(builder.tokenType, 0)

    protected fun isStartOfType(type: IElementType?, startIndex: Int): Boolean {
        if (type == null) {
            return false
        }

        if (NON_REFERENCE_PRIMITIVE_TYPES.contains(type)) {
            return true
        }
        if (JSKeywordSets.PRIMITIVE_TYPES.contains(type)) {
            return true
        }
        if (JSTokenTypes.IMPORT_KEYWORD === type) {
            return true
        }
        if (JSTokenTypes.THIS_KEYWORD === type) {
            return true
        }
        if (JSTokenTypes.TYPEOF_KEYWORD === type) {
            return true
        }
        if (JSTokenTypes.NEW_KEYWORD === type) {
            return true
        }
        if (JSTokenTypes.STRING_LITERAL === type) {
            return true
        }
        if (JSTokenTypes.NUMERIC_LITERAL === type) {
            return true
        }
        if (JSTokenTypes.TRUE_KEYWORD === type) {
            return true
        }
        if (JSTokenTypes.FALSE_KEYWORD === type) {
            return true
        }
        if (JSTokenTypes.LBRACE === type) {
            return true
        }
        if (JSTokenTypes.LBRACKET === type) {
            return true
        }
        if (JSTokenTypes.LT === type) {
            return true
        }
        if (JSTokenTypes.OR === type) {
            return true
        }
        if (JSTokenTypes.AND === type) {
            return true
        }
        if (JSTokenTypes.BACKQUOTE === type) {
            return true
        }
        if (JSTokenTypes.MINUS === type && builder.lookAhead(startIndex + 1) === JSTokenTypes.NUMERIC_LITERAL) {
            return true
        }
        if (type === JSTokenTypes.LPAR) {
            if (isFunctionTypeExpected(startIndex)) {
                return true
            }
            val lookAheadElement = builder.lookAhead(startIndex + 1)
            if (lookAheadElement === JSTokenTypes.RPAR) {
                return true
            }
            // For `(`, the check moves one token on and repeats, so `((string))` counts as a type
            // start.
            return isStartOfType(lookAheadElement, startIndex + 1)
        }

        return isIdentifierToken(type)
    }

    override fun tryParseTypeParameterList(): Boolean {
        var result = true
        if (builder.tokenType === JSTokenTypes.LT) {
            val typeParameterList = builder.mark()

            builder.advanceLexer()

            var first = true
            // A type parameter that fails to parse is skipped by one token so the loop keeps
            // moving; a trailing comma is allowed.
            while (builder.tokenType !== JSTokenTypes.GT && !builder.eof()) {
                if (!first) {
                    if (!JavaScriptParserBase.checkMatches(
                            builder,
                            JSTokenTypes.COMMA,
                            "javascript.parser.message.expected.comma"
                        )) {
                        typeParameterList.drop()
                        return false
                    }
                }
                if (!first && builder.tokenType === JSTokenTypes.GT) {
                    // allow trailing comma
                    break
                }
                val typeParameterParsed = parseTypeParameter()
                result = result and typeParameterParsed
                if (!typeParameterParsed) {
                    builder.advanceLexer()
                }
                first = false
            }

            // This always consumes one token, which is meant to be `>`; at end of input it just
            // moves past eof.
            builder.advanceLexer()

            typeParameterList.done(BasicTypeScriptElementTypes.TYPE_PARAMETER_LIST)
            return result
        }
        return result
    }

    private val AFTER_TYPE_PARAMETER_MODIFIERS_PREDICATE: Predicate<PsiBuilder> = Predicate { builder ->
        isIdentifierToken(builder.tokenType)
    }

    open fun parseTypeParameter(): Boolean {
        if (!isIdentifierToken(builder.tokenType) && !JSTokenTypes.TYPE_PARAMETER_MODIFIERS.contains(builder.tokenType)) {
            builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.identifier"))
            return false
        }
        val typeParameter = builder.mark()
        if (JSTokenTypes.TYPE_PARAMETER_MODIFIERS.contains(builder.tokenType)) {
            parser.parseModifiers(TYPE_PARAMETER_MODIFIERS_STRUCTURE, true, AFTER_TYPE_PARAMETER_MODIFIERS_PREDICATE)
        }
        builder.advanceLexer()
        if (builder.tokenType === JSTokenTypes.EXTENDS_KEYWORD) {
            builder.advanceLexer()
            val constraint = builder.mark()
            parseType()
            constraint.done(BasicTypeScriptElementTypes.TYPE_PARAMETER_CONSTRAINT)
        }
        if (builder.tokenType === JSTokenTypes.EQ) {
            builder.advanceLexer()
            val defaultType = builder.mark()
            parseType()
            defaultType.done(BasicTypeScriptElementTypes.TYPE_PARAMETER_DEFAULT)
        }
        typeParameter.done(BasicTypeScriptElementTypes.TYPE_PARAMETER)
        return true
    }

    fun parseOptionalTypeArgumentListInExpression(): Boolean {
        if (builder.tokenType === JSTokenTypes.LT) {
            val marker = builder.mark()
            // In expressions `<...>` is only taken as type arguments when it parses fully and the
            // next token allows it; otherwise everything is rolled back, e.g. `a < b > c` stays a
            // comparison.
            if (tryParseTypeArgumentList(true, false, true)) {
                val tokenType = builder.tokenType
                if (isAcceptableTokenTypeAfterTypeArguments(tokenType)) {
                    marker.drop()
                    return true
                }
            }
            marker.rollbackTo()
        }
        return false
    }

    /**
     * Decides by the token following `<...>` whether it can be a type argument list in an expression.
     */
    protected fun isAcceptableTokenTypeAfterTypeArguments(tokenType: IElementType?): Boolean {
        // Tokens that can follow `f<T>` (a call, a template, a binary operator or a line break)
        // accept it; tokens that would start an operand reject it.
        if (tokenType == null || tokenType === JSTokenTypes.LPAR || tokenType === JSTokenTypes.STRING_TEMPLATE_PART) {
            return true
        }
        if (tokenType === JSTokenTypes.LT || tokenType === JSTokenTypes.GT || tokenType === JSTokenTypes.PLUS ||
            tokenType === JSTokenTypes.MINUS) {
            return false
        }
        if (JavaScriptParserBase.hasLineTerminatorBefore(builder)) {
            return true
        }
        if (tokenType === JSTokenTypes.QUEST_QUEST || tokenType === JSTokenTypes.OROR ||
            tokenType === JSTokenTypes.ANDAND || tokenType === JSTokenTypes.OR ||
            tokenType === JSTokenTypes.XOR || tokenType === JSTokenTypes.AND ||
            tokenType === JSTokenTypes.EQEQ || tokenType === JSTokenTypes.NE ||
            tokenType === JSTokenTypes.EQEQEQ || tokenType === JSTokenTypes.NEQEQ ||
            tokenType === JSTokenTypes.LE || tokenType === JSTokenTypes.GE ||
            tokenType === JSTokenTypes.INSTANCEOF_KEYWORD || tokenType === JSTokenTypes.IN_KEYWORD ||
            tokenType === JSTokenTypes.AS_KEYWORD || tokenType === JSTokenTypes.SATISFIES_KEYWORD ||
            tokenType === JSTokenTypes.LTLT || tokenType === JSTokenTypes.GTGT ||
            tokenType === JSTokenTypes.GTGTGT || tokenType === JSTokenTypes.MULT ||
            tokenType === JSTokenTypes.DIV || tokenType === JSTokenTypes.PERC ||
            tokenType === JSTokenTypes.MULTMULT) {
            return true
        }
        if (tokenType === JSTokenTypes.SUPER_KEYWORD || tokenType === JSTokenTypes.NULL_KEYWORD ||
            tokenType === JSTokenTypes.TRUE_KEYWORD || tokenType === JSTokenTypes.FALSE_KEYWORD ||
            tokenType === JSTokenTypes.NUMERIC_LITERAL || tokenType === JSTokenTypes.STRING_LITERAL ||
            tokenType === JSTokenTypes.STRING_LITERAL_PART || tokenType === JSTokenTypes.LBRACKET ||
            tokenType === JSTokenTypes.LBRACE || tokenType === JSTokenTypes.FUNCTION_KEYWORD ||
            tokenType === JSTokenTypes.CLASS_KEYWORD || tokenType === JSTokenTypes.NEW_KEYWORD ||
            tokenType === JSTokenTypes.DIVEQ || tokenType === JSTokenTypes.IDENTIFIER ||
            (tokenType === JSTokenTypes.IMPORT_KEYWORD && (builder.lookAhead(1) === JSTokenTypes.LPAR ||
                                                          builder.lookAhead(1) === JSTokenTypes.LT ||
                                                          builder.lookAhead(1) === JSTokenTypes.DOT))) {
            return false
        }
        if (tokenType === JSTokenTypes.TILDE || tokenType === JSTokenTypes.EXCL ||
            tokenType === JSTokenTypes.DELETE_KEYWORD || tokenType === JSTokenTypes.TYPEOF_KEYWORD ||
            tokenType === JSTokenTypes.VOID_KEYWORD || tokenType === JSTokenTypes.PLUSPLUS ||
            tokenType === JSTokenTypes.MINUSMINUS || tokenType === JSTokenTypes.AWAIT_KEYWORD ||
            tokenType === JSTokenTypes.YIELD_KEYWORD || tokenType === JSTokenTypes.PRIVATE_IDENTIFIER) {
            return false
        }
        return true
    }

    override fun tryParseTypeArgumentList(revert: Boolean, allowNewLine: Boolean, isExpression: Boolean): Boolean {
        var result = true
        if (builder.tokenType === JSTokenTypes.LT && (allowNewLine || !JavaScriptParserBase.hasLineTerminatorBefore(builder))) {
            val typeArgumentList = builder.mark()
            builder.advanceLexer()
            var first = true
            while (builder.tokenType !== JSTokenTypes.GT && !builder.eof()) {
                if (!first) {
                    if (!JavaScriptParserBase.checkMatches(
                            builder,
                            JSTokenTypes.COMMA,
                            "javascript.parser.message.expected.comma"
                        )) {
                        if (revert) {
                            typeArgumentList.rollbackTo()
                        }
                        else {
                            typeArgumentList.drop()
                        }
                        return false
                    }
                    if (builder.tokenType === JSTokenTypes.GT) {
                        if (!allowTypeArgumentsTrailingComma()) {
                            builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.type"))
                        }
                        break
                    }
                }
                // A missing argument such as `<,T>` is reported and its comma is consumed by the
                // next round's check.
                if (builder.tokenType === JSTokenTypes.COMMA) {
                    if (first) {
                        first = false
                    }
                    builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.type"))
                    continue
                }
                result = result and parseTypeInGenericArgument()
                if (!result && revert) {
                    typeArgumentList.rollbackTo()
                    return false
                }
                first = false
            }
            if (isExpression) {
                // In expressions the lexer may have merged `>>` or `>=`; this splits them so a
                // single `>` can close the list.
                ES6ExpressionParser.collapseGtAndGetPriority(true, builder)
            }
            if (builder.tokenType !== JSTokenTypes.GT) {
                if (revert) {
                    typeArgumentList.rollbackTo()
                    return false
                }
                builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.gt"))
            }
            else {
                builder.advanceLexer()
            }
            typeArgumentList.done(BasicTypeScriptElementTypes.TYPE_ARGUMENT_LIST)
            return result
        }
        return result
    }

    protected open fun allowTypeArgumentsTrailingComma(): Boolean {
        return false
    }

    fun parseTypeInGenericArgument(): Boolean {
        var outer: PsiBuilder.Marker? = null
        // `Name = Type` builds a named generic argument node.
        if (isIdentifierToken(builder.tokenType) && builder.lookAhead(1) === JSTokenTypes.EQ) {
            outer = builder.mark()
            builder.advanceLexer()
            builder.advanceLexer()
        }
        val result = parseType()
        outer?.done(BasicTypeScriptElementTypes.NAMED_GENERIC_ARG)
        return result
    }

    override fun parseTypeAliasType(): Boolean {
        if (builder.tokenType !== JSTokenTypes.EQ) {
            builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.equal"))
            return false
        }
        builder.advanceLexer()
        return parseType()
    }

    protected open val singleTypeElementType: IElementType
        get() = BasicTypeScriptElementTypes.SINGLE_TYPE

    override fun getTypeNameExpectedMessage(): String =
        JavaScriptParserBundle.message("javascript.parser.message.expected.typename")

    companion object {

        protected val LOG = Logger.getInstance(TypeScriptPsiTypeParser::class.java)
        private val NON_REFERENCE_PRIMITIVE_TYPES = TokenSet.create(
            JSTokenTypes.VOID_KEYWORD,
            JSTokenTypes.ANY_KEYWORD,
            JSTokenTypes.SYMBOL_KEYWORD,
            JSTokenTypes.NEVER_KEYWORD,
            JSTokenTypes.UNKNOWN_KEYWORD,
            JSTokenTypes.OBJECT_TYPE_KEYWORD,
            JSTokenTypes.MIXED_KEYWORD,
            JSTokenTypes.NULL_KEYWORD,
            JSTokenTypes.INTRINSIC_KEYWORD
        )

        private val IS_CONDITIONAL_TYPE_ALLOWED: Key<Boolean> = Key.create("conditional.type.allowed")

        @JvmField
        protected val AFTER_TYPE_MEMBER_MODIFIERS_PREDICATE: Predicate<PsiBuilder> = Predicate { builder ->
            val type = builder.tokenType
            ((type == null
                    || type === JSTokenTypes.COMMA || type === JSTokenTypes.SEMICOLON || type === JSTokenTypes.QUEST || type === JSTokenTypes.COLON
                    || type === JSTokenTypes.LPAR
                    || JavaScriptParserBase.hasLineTerminatorBefore(builder))) == false
        }

        private val TYPE_MEMBER_MODIFIERS: JSModifiersStructure = JSModifiersStructureLeaf(JSTokenTypes.READONLY_KEYWORD)

        private val TYPE_PARAMETER_MODIFIERS_STRUCTURE: JSModifiersStructure = JSUnorderedModifiersStructure(
            TokenSet.create(JSTokenTypes.CONST_KEYWORD, JSTokenTypes.IN_KEYWORD, JSTokenTypes.OUT_KEYWORD))

        @JvmStatic
        fun parseIndexSignatureNoMarker(marker: PsiBuilder.Marker, builder: PsiBuilder, parser: ES6Parser,
                                        checkSemicolon: Boolean, requireVarName: Boolean): Boolean {
            assert(builder.tokenType === JSTokenTypes.LBRACKET)
            builder.advanceLexer()
            // `[k: T]` marks the parameter as possibly having a name; without a colon the inner
            // parameter is parsed as an always-empty method.
            val hasColon = builder.lookAhead(1) === JSTokenTypes.COLON
            if (hasColon && requireVarName && !parser.isIdentifierToken(builder.tokenType)) {
                builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.name"))
                marker.drop()
                return false
            }
            var result = false
            val data = builder.getUserData(FunctionParser.methodsEmptinessKey)
            // The emptiness flag is restored in finally, so it never leaks into later parsing.
            try {
                builder.putUserData(FunctionParser.methodsEmptinessKey,
                                    if (hasColon) FunctionParser.MethodEmptiness.POSSIBLY else FunctionParser.MethodEmptiness.ALWAYS)
                val functionParser = parser.functionParser
                val memberMarker = builder.mark()
                result = functionParser.parseSingleParameter(memberMarker)
            }
            finally {
                builder.putUserData(FunctionParser.methodsEmptinessKey, data)
            }

            if (builder.tokenType !== JSTokenTypes.RBRACKET) {
                builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.rbracket"))
                marker.done(BasicTypeScriptElementTypes.INDEX_SIGNATURE)
                marker.setCustomEdgeTokenBinders(
                  JavaScriptParserBase.INCLUDE_DOC_COMMENT_AT_LEFT,
                  WhitespacesBinders.DEFAULT_RIGHT_BINDER
                )
                return result
            }
            builder.advanceLexer()
            result = result and (builder.tokenType !== JSTokenTypes.COLON || parser.typeParser.tryParseType())
            if (checkSemicolon) {
                parser.statementParser.forceCheckForSemicolon()
            }
            marker.done(BasicTypeScriptElementTypes.INDEX_SIGNATURE)
            marker.setCustomEdgeTokenBinders(
                JavaScriptParserBase.INCLUDE_DOC_COMMENT_AT_LEFT,
                WhitespacesBinders.DEFAULT_RIGHT_BINDER
            )
            return result
        }
    }
}
