package fleet.com.intellij.lang.javascript.parsing.modifiers

import fleet.com.intellij.lang.PsiBuilder

import java.util.EnumSet
import java.util.function.Predicate

interface JSModifiersStructure {
    /**
     * Consumes matching tokens without checking what follows them.
     */
    fun parseOptimistically(builder: PsiBuilder): EnumSet<JSModifiersParseResult>

    /**
     * Commits only if isPossibleLookahead holds after the consumed tokens. Otherwise the lexer
     * position is restored.
     */
    fun parse(builder: PsiBuilder,
              isPossibleLookahead: Predicate<in PsiBuilder>): EnumSet<JSModifiersParseResult>

    fun isPossibleLookahead(builder: PsiBuilder): Boolean

    enum class JSModifiersParseResult {
        /** Set whenever the lexer was advanced. */
        LEXER_ADVANCED,

        /** Set for get/set keywords as they can be property name at the same time. */
        GET_SET_FOUND,

        /** Set for async keyword as it can be property name at the same time. */
        ASYNC_FOUND,

        /** Set for MULT token as it can start a generator member name and clash with multiplicative operator at the same time. */
        MULT_FOUND,
    }
}
