/*
 * Extends the JSX expression parser with Flow syntax: generic arrow functions that open with "<",
 * "as" casts, type arguments inside member chains and generic method properties. Each override
 * first tries the Flow form on the shared builder and otherwise falls back to the inherited
 * grammar. It also tracks how deeply parenthesized expressions are nested.
 */
package fleet.com.intellij.lang.javascript.flow.psi

import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.lang.ecmascript6.parsing.ES6ExpressionParser
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSKeywordSets
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.lang.javascript.ecmascript6.parsing.jsx.JSXExpressionParser
import fleet.com.intellij.lang.javascript.parsing.JavaScriptParserBase
import fleet.com.intellij.openapi.util.Ref
import fleet.com.intellij.psi.tree.IElementType

class FlowJSExpressionParser(parser: FlowJSParser) : JSXExpressionParser<FlowJSParser>(parser) {
    /**
     * Nesting depth of parenthesized expressions being parsed, zero outside any parentheses; only
     * parseParenthesizedExpression changes it.
     */
    var parenthesizedLevel = 0
        private set

    override fun parseUnaryExpression(): Boolean {
        // On "<" a generic arrow function such as <T>(x: T) => x is tried first, and the ordinary
        // unary grammar runs only if that attempt fails.
        return if (builder.tokenType === JSTokenTypes.LT && parser.functionParser.parseArrowFunction()) true else super.parseUnaryExpression()
    }

    override val functionPropertyElementType: IElementType
        get() = JSElementTypes.TYPESCRIPT_FUNCTION_PROPERTY

    override fun getBinaryExpressionElementType(signType: IElementType?): IElementType {
        // Binary expressions joined by "as" become TYPE_AS_EXPRESSION nodes rather than the
        // inherited binary node.
        if (signType === JSTokenTypes.AS_KEYWORD) return JSElementTypes.TYPE_AS_EXPRESSION
        return super.getBinaryExpressionElementType(signType)
    }

    override fun getCurrentBinarySignPriority(allowIn: Boolean, advance: Boolean): Int {
        val tokenType = builder.tokenType
        if (tokenType === JSTokenTypes.AS_KEYWORD) {
            // Returning -1 ends the binary chain, so "x" followed by "as" on the next line is not
            // read as a cast.
            if (JavaScriptParserBase.hasLineTerminatorBefore(builder)) return -1
            if (advance) builder.advanceLexer()
            // "as" binds at priority 6, and the lexer moves past it only when the caller asks for
            // that.
            return 6
        }
        // The ES6 helper may merge adjacent ">" tokens into one shift operator; a positive
        // priority is used as is, otherwise the inherited table decides.
        val x = ES6ExpressionParser.collapseGtAndGetPriority(advance, builder)
        if (x > 0) return x
        return super.getCurrentBinarySignPriority(allowIn, advance)
    }

    override fun isFunctionPropertyStart(builder: PsiBuilder): Boolean {
        // A property name directly followed by "<" starts a generic method such as foo<T>() {}.
        return JSKeywordSets.PROPERTY_NAMES.contains(builder.tokenType) && builder.lookAhead(1) === JSTokenTypes.LT
            || super.isFunctionPropertyStart(builder)
    }

    override fun parseDestructuringArrayElement() {
        val arrayElement = builder.mark()
        // A "..." element becomes DESTRUCTURING_ARRAY_REST; any other element takes whatever type
        // parseDestructuringElementNoMarker returns.
        if (builder.tokenType === JSTokenTypes.DOT_DOT_DOT) {
            parseDestructuringRestElementNoMarker(true)
            arrayElement.done(JSElementTypes.DESTRUCTURING_ARRAY_REST)
        } else {
            arrayElement.done(parseDestructuringElementNoMarker(true, false))
        }
    }

    override fun parseDialectSpecificMemberExpressionPart(
        markerRef: Ref<PsiBuilder.Marker>,
        isInExtendsOrImplementsList: Boolean,
    ): Boolean {
        // Type arguments such as f<T> in a member chain are tried before the inherited dialect
        // handling.
        if (parser.typeParser.parseOptionalTypeArgumentListInExpression()) return true
        return super.parseDialectSpecificMemberExpressionPart(markerRef, isInExtendsOrImplementsList)
    }

    override fun parseParenthesizedExpression() {
        // The finally block restores the counter even if parsing throws, so the level stays
        // balanced.
        try {
            parenthesizedLevel++
            super.parseParenthesizedExpression()
        } finally {
            parenthesizedLevel--
        }
    }
}
