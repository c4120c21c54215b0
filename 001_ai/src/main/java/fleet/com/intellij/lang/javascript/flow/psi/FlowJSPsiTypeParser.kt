/*
 * Adjusts the Flow type parser for arrow-function return types, "function" used as a type name,
 * and the choice of when "(" starts a function type. tryParseArrowFunctionReturnType sets
 * ARROW_FUNCTION_RETURN_TYPE_KEY on the builder for the length of the return type, and
 * isFunctionTypeExpected reads it. The companion keys are flags shared through builder user data,
 * and FlowJSFunctionParser reads FORCED_TYPE_KEY.
 */
package fleet.com.intellij.lang.javascript.flow.psi

import fleet.com.intellij.lang.ecmascript6.parsing.ES6Parser
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.lang.javascript.parsing.FunctionParser
import fleet.com.intellij.openapi.util.Key

class FlowJSPsiTypeParser<T : ES6Parser>(parser: T) : FlowInJSPsiTypeParser<T>(parser) {
    override fun tryParseArrowFunctionReturnType(): Boolean {
        // The flag is set before the type is parsed and cleared afterwards, so only lookups made
        // inside this return type see it.
        builder.putUserData(FlowInJSPsiTypeParser.ARROW_FUNCTION_RETURN_TYPE_KEY, true)
        var result = false
        // Without a colon there is no return type: nothing is consumed and the result is false.
        if (builder.tokenType === JSTokenTypes.COLON) {
            builder.advanceLexer()
            result = true
            // A "%" right after the colon skips the type parse and leaves the result true; the
            // type predicate is still attempted either way.
            if (builder.tokenType !== JSTokenTypes.PERC) {
                result = parseInUnionOrIntersectionType(true, true, true)
            }
            tryParseTypePredicate()
        }
        builder.putUserData(FlowInJSPsiTypeParser.ARROW_FUNCTION_RETURN_TYPE_KEY, null)
        return result
    }

    override fun parseQualifiedTypeName(): Boolean {
        // The "function" keyword is accepted as the first segment of a qualified type name, with
        // the rest parsed by the shared tail.
        if (builder.tokenType === JSTokenTypes.FUNCTION_KEYWORD) {
            val marker = builder.mark()
            builder.advanceLexer()
            return parseQualifiedTypeNameTail(marker)
        }
        return super.parseQualifiedTypeName()
    }

    override val isFunctionTypeExpected: Boolean
        get() {
            // This is the token after the current "(".
            val elementTypeAfterLPar = builder.lookAhead(1)
            // Inside an arrow return type, a "(" followed by a destructuring start is not treated
            // as a function type.
            if (FunctionParser.willParseDestructuringAssignment(elementTypeAfterLPar)
                && java.lang.Boolean.TRUE == builder.getUserData(FlowInJSPsiTypeParser.ARROW_FUNCTION_RETURN_TYPE_KEY)
            ) {
                return false
            }
            return super.isFunctionTypeExpected
        }

    companion object {
        /**
         * When TRUE, FlowJSFunctionParser.parseSingleParameter lets a parameter be written as a
         * bare type.
         */
        val FORCED_TYPE_KEY: Key<Boolean> = Key.create<Boolean>("js.parser.forced.type")
        val OPAQUE_TYPE_KEY: Key<Boolean> = Key.create<Boolean>("js.parser.flow.opaque.type")
    }
}
