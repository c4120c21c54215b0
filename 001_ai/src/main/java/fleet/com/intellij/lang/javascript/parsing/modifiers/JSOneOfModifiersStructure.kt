/*
 * Offers a choice among several token types, each wrapped as a leaf that shares one newline rule.
 * The optimistic parse takes the first leaf that advances. The guarded parse tries the leaves in
 * order under one marker and keeps the first that advances only if the lookahead still holds
 * afterwards.
 */
package fleet.com.intellij.lang.javascript.parsing.modifiers

import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.psi.tree.IElementType

import java.util.EnumSet
import java.util.function.Predicate

/** Complex production, that may parse either one of given keywords */
class JSOneOfModifiersStructure : JSCompositeModifiersStructure {
    constructor(allowNewlineAfter: Boolean, vararg elements: IElementType) : super(*elements
                                                                                      .map {element -> JSModifiersStructureLeaf(element, allowNewlineAfter)}
                                                                                      .toTypedArray<JSModifiersStructureLeaf>())

    /**
     * Defaults to allowing a line break after the keyword.
     */
    constructor(vararg elements: IElementType) : this(true, *elements)

    override fun parseOptimistically(builder: PsiBuilder): EnumSet<JSModifiersStructure.JSModifiersParseResult> {
        return elements.firstNotNullOfOrNull { ws ->
            val next = ws.parseOptimistically(builder)
            // A leaf that does not match returns an empty set without advancing, so the search
            // moves on to the next leaf.
            next.takeIf { it.contains(JSModifiersStructure.JSModifiersParseResult.LEXER_ADVANCED) }
        }
               ?: EnumSet.noneOf(JSModifiersStructure.JSModifiersParseResult::class.java)
    }


    override fun parse(builder: PsiBuilder,
                       isPossibleLookahead: Predicate<in PsiBuilder>): EnumSet<JSModifiersStructure.JSModifiersParseResult> {

        val temp = builder.mark()
        for (element in elements) {
            val id = element.parse(builder, isPossibleLookahead)
            if (id.contains(JSModifiersStructure.JSModifiersParseResult.LEXER_ADVANCED)) {
                // re-check the lookahead; on failure roll back to before this structure
                return successOrRollback(builder, isPossibleLookahead, temp,
                                         EnumSet.noneOf(JSModifiersStructure.JSModifiersParseResult::class.java), id)
            }
        }
        // Reached when no leaf advanced; each failed leaf has already rewound itself, so this
        // rollback only releases the marker.
        temp.rollbackTo()
        return EnumSet.noneOf(JSModifiersStructure.JSModifiersParseResult::class.java)
    }

}
