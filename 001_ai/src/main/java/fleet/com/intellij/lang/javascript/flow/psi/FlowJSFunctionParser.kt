/*
 * Adapts the JSX function parser to Flow: Flow node types for functions, TypeScript-style
 * parameter lists, optional "?" marks, "declare" prefixes, "this" parameters and parameters given
 * only as a type. parseAttributesList stores MethodEmptiness.ALWAYS in the builder's user data
 * after a "declare" prefix. parseSingleParameter reads that flag together with FORCED_TYPE_KEY to
 * decide whether a parameter may be a bare type instead of a name.
 */
package fleet.com.intellij.lang.javascript.flow.psi

import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.lang.ecmascript6.parsing.ES6FunctionParser
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.lang.javascript.JavaScriptParserBundle
import fleet.com.intellij.lang.javascript.ecmascript6.parsing.jsx.JSXFunctionParser
import fleet.com.intellij.lang.javascript.flow.flowJSElementTypes
import fleet.com.intellij.lang.javascript.parsing.FunctionParser
import fleet.com.intellij.lang.typescript.BasicTypeScriptElementTypes
import fleet.com.intellij.psi.tree.IElementType

class FlowJSFunctionParser(parser: FlowJSParser) : JSXFunctionParser<FlowJSParser>(parser) {
    override val functionDeclarationElementType: IElementType
        get() = flowJSElementTypes.flowJsFunction
    override val functionExpressionElementType: IElementType
        get() = flowJSElementTypes.flowJsFunctionExpression

    override fun parseParameterOptionalMark() {
        // Consumes the "?" in (x?: number); no marker is created, so it stays inside the enclosing
        // parameter node.
        if (builder.tokenType === JSTokenTypes.QUEST) {
            builder.advanceLexer()
        }
    }

    override val parameterListElementType: IElementType
        get() = BasicTypeScriptElementTypes.TYPESCRIPT_PARAMETER_LIST

    override fun parseAttributesList(): Boolean {
        // Parses "declare", then "async" only when "function" follows it, then an optional
        // "export", all wrapped in one attribute-list node; for "declare async function f(): void"
        // both declare and async are consumed.
        if (builder.tokenType === JSTokenTypes.DECLARE_KEYWORD) {
            val marker = builder.mark()

            builder.advanceLexer()
            if (builder.tokenType === JSTokenTypes.ASYNC_KEYWORD && builder.lookAhead(1) === JSTokenTypes.FUNCTION_KEYWORD) {
                builder.advanceLexer()
                // Records the async modifier in user data so later function parsing sees the
                // function as async.
                builder.putUserData(ES6FunctionParser.HAD_ASYNC_MODIFIER_KEY, true)
            }
            if (builder.tokenType === JSTokenTypes.EXPORT_KEYWORD) {
                builder.advanceLexer()
            }

            marker.done(attributeListElementType)
            // declared functions have no bodies
            builder.putUserData(FunctionParser.methodsEmptinessKey, FunctionParser.MethodEmptiness.ALWAYS)

            // Returning true tells the caller an attribute list was produced, so the inherited
            // modifier parsing is skipped.
            return true
        }
        return super.parseAttributesList()
    }

    override fun isFunctionDeclarationStart(): Boolean {
        // "declare async" counts as the start of a function declaration, so it is routed to this
        // parser rather than the statement grammar.
        return (builder.tokenType === JSTokenTypes.DECLARE_KEYWORD
            && builder.lookAhead(1) === JSTokenTypes.ASYNC_KEYWORD)
            || super.isFunctionDeclarationStart()
    }

    override fun parseSingleParameter(parameter: PsiBuilder.Marker): Boolean {
        // Outside bodiless declared functions and forced types the usual parameter grammar applies
        // unchanged.
        if (builder.getUserData(FunctionParser.methodsEmptinessKey) !== FunctionParser.MethodEmptiness.ALWAYS
            && java.lang.Boolean.TRUE != builder.getUserData(FlowJSPsiTypeParser.FORCED_TYPE_KEY)) {
            return super.parseSingleParameter(parameter)
        }

        val isTypeRequired = java.lang.Boolean.TRUE == builder.getUserData(FlowJSPsiTypeParser.FORCED_TYPE_KEY)
            || builder.getUserData(FunctionParser.methodsEmptinessKey) === FunctionParser.MethodEmptiness.ALWAYS

        // A token that is not a parameter name, or a name not followed by ":" or "?", is parsed as
        // a bare type; in "declare function f(string): void" the "string" is followed by ")", so
        // it becomes a type-only parameter, while "(x: string)" takes the named path.
        if (isTypeRequired
            && (!isParameterName(true, builder.tokenType)
                    || (builder.lookAhead(1) !== JSTokenTypes.COLON
                    && builder.lookAhead(1) !== JSTokenTypes.QUEST))
        ) {
            if (parser.typeParser.parseType()) {
                parameter.done(parameterType)
                return true
            }
        } else {
            // The named path succeeds only if it yields an element type and is marked acceptable.
            val result = doParseSingleParameter()
            val parameterElementType = result.elementType
            if (parameterElementType != null && result.isAcceptable) {
                parameter.done(parameterElementType)
                return true
            }
        }

        // Both failure paths report a missing parameter name, drop the marker and return false.
        builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.formal.parameter.name"))
        parameter.drop()
        return false
    }

    /**
     * Any token may begin the first parameter, because type-only parameters can start with
     * arbitrary type syntax.
     */
    override fun isValidFirstParameterStart(next: IElementType?): Boolean = true

    override fun isParameterName(allowPropertyNameAsIdentifier: Boolean, tokenType: IElementType?): Boolean {
        // "this" is accepted as a parameter name, as in function f(this: T).
        return super.isParameterName(allowPropertyNameAsIdentifier, tokenType) || tokenType === JSTokenTypes.THIS_KEYWORD
    }

    override fun isAcceptableLambdaTokenAfterAsync(tokenType: IElementType?): Boolean {
        // Allows a generic async arrow such as async <T>(x: T) => x.
        return super.isAcceptableLambdaTokenAfterAsync(tokenType) || tokenType === JSTokenTypes.LT
    }
}
