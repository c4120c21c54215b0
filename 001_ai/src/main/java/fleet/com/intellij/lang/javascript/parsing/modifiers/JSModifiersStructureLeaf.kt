/*
 * Matches one expected token as a modifier and can require that no line break follows it. The
 * optimistic path consumes the token as soon as it is seen. The guarded path consumes it under a
 * marker and keeps it only if the caller's lookahead still holds afterwards. Both paths report
 * LEXER_ADVANCED, plus a flag for get, set, async or the multiplication token, because these
 * tokens have more than one meaning.
 */
package fleet.com.intellij.lang.javascript.parsing.modifiers

import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.lang.javascript.parsing.LineTerminators
import fleet.com.intellij.psi.tree.IElementType

import java.util.EnumSet
import java.util.function.Predicate

class JSModifiersStructureLeaf @JvmOverloads constructor(
    private val tokenType: IElementType,
    /**
     * If false, `\n` is prohibited between this and next token.
     */
    private val allowNewlineAfter: Boolean = true,
) : JSModifiersStructure {

    override fun parseOptimistically(builder: PsiBuilder): EnumSet<JSModifiersStructure.JSModifiersParseResult> {
        return if (isPossibleLookahead(builder)) {
            builder.advanceLexer()
            getResultForToken()
        } else EnumSet.noneOf(JSModifiersStructure.JSModifiersParseResult::class.java)
    }

    override fun parse(builder: PsiBuilder,
                       isPossibleLookahead: Predicate<in PsiBuilder>): EnumSet<JSModifiersStructure.JSModifiersParseResult> {

        if (isPossibleLookahead(builder)) {
            // The marker lets a failed lookahead undo the advance, leaving the builder back at
            // this token with an empty result.
            val temp = builder.mark()
            builder.advanceLexer()
            if (isPossibleLookahead.test(builder)) {
                temp.drop()
                return getResultForToken()
            }
            temp.rollbackTo()
        }
        return EnumSet.noneOf(JSModifiersStructure.JSModifiersParseResult::class.java)
    }

    /** Provides result of [JSModifiersStructure.JSModifiersParseResult.LEXER_ADVANCED] and possibly one of GET_SET_FOUND, ASYNC_FOUND or MULT_FOUND for appropriate tokens. */
    private fun getResultForToken(): EnumSet<JSModifiersStructure.JSModifiersParseResult> {
        val additionalResult =
            if (tokenType === JSTokenTypes.ASYNC_KEYWORD) {
                JSModifiersStructure.JSModifiersParseResult.ASYNC_FOUND
            }
            else if (tokenType === JSTokenTypes.MULT) {
                JSModifiersStructure.JSModifiersParseResult.MULT_FOUND
            }
            else if (tokenType === JSTokenTypes.GET_KEYWORD || tokenType === JSTokenTypes.SET_KEYWORD) {
                JSModifiersStructure.JSModifiersParseResult.GET_SET_FOUND
            }
            else null

        // For example, ASYNC_KEYWORD yields {ASYNC_FOUND, LEXER_ADVANCED}, while any other token
        // type yields only {LEXER_ADVANCED}.
        return if (additionalResult != null) {
            EnumSet.of(additionalResult, JSModifiersStructure.JSModifiersParseResult.LEXER_ADVANCED)
        }
        else EnumSet.of(JSModifiersStructure.JSModifiersParseResult.LEXER_ADVANCED)
    }

    override fun isPossibleLookahead(builder: PsiBuilder): Boolean {
        // The newline check scans the whitespace and comments after the current token. When
        // allowNewlineAfter is false, a line break before the next real token makes this fail even
        // if the token type matches.
        return (allowNewlineAfter || !LineTerminators.hasLineTerminatorAfter(builder)) &&
               builder.getTokenType() === tokenType
    }
}
