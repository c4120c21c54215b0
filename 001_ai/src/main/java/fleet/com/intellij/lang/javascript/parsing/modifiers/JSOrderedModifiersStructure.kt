package fleet.com.intellij.lang.javascript.parsing.modifiers

import fleet.com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructure.JSModifiersParseResult
import fleet.com.intellij.lang.PsiBuilder
import java.util.EnumSet
import java.util.function.Predicate

/**
 * current        order of modifiers
 *
 *            [[a] b]
 *    ------------------
 *    int a  |    1 2
 *    a int  |    - 2 1
 *    b int  |    - 1 2
 *    int ab |    - - -
 *    ab int |    - - -
 *
 * unordered          a b -
 * unordered + dups   a a b -
 * ordered            a b -
 * ordered + dups     a a b -
 */
class JSOrderedModifiersStructure(vararg elements: JSModifiersStructure)
  : JSCompositeModifiersStructure(*elements)
{
  /**
   * Applies each element repeatedly until it stops moving the lexer, then moves to the next; an
   * element that never advances is skipped after one try, so the loop ends.
   */
  override fun parseOptimistically(builder: PsiBuilder): EnumSet<JSModifiersParseResult> {
    val result: EnumSet<JSModifiersParseResult> = EnumSet.noneOf(JSModifiersParseResult::class.java)

    var i = 0
    while (i < elements.size) {
      val elementResult: Set<JSModifiersParseResult> = elements[i].parseOptimistically(builder)

      if (elementResult.contains(JSModifiersParseResult.LEXER_ADVANCED)) {
        // keep applying the same element while it consumes input
        result.addAll(elementResult)
      }
      else {
        i++
      }
    }
    return result
  }

  /**
   * Keeps one marker just before the last element's tokens, so a failed lookahead at the end can
   * roll back only that last guess.
   */
  override fun parse(builder: PsiBuilder, isPossibleLookahead: Predicate<in PsiBuilder>): EnumSet<JSModifiersParseResult> {
    var temp: PsiBuilder.Marker = builder.mark()
    var rollbackToResultsCollection: EnumSet<JSModifiersParseResult> = EnumSet.noneOf(JSModifiersParseResult::class.java)
    val results: EnumSet<JSModifiersParseResult> = EnumSet.noneOf(JSModifiersParseResult::class.java)

    outer@ for (i in elements.indices) {
      val elementResults: EnumSet<JSModifiersParseResult> = elements[i].parse(builder, isPossibleLookahead)

      if (elementResults.contains(JSModifiersParseResult.LEXER_ADVANCED)) {
        for (j in (i+1) until elements.size) {
          if (elements[j].isPossibleLookahead(builder)) {
            // our structure is ordered and there is next element that could possibly accept this token.
            // guess that it is like "a a b" structure and current token could be appended to any element
            rollbackToResultsCollection = results.clone()
            results.addAll(elementResults)
            temp.drop()
            // The old marker is dropped and a new one set here, so rollback never undoes tokens
            // already accepted by earlier elements.
            temp = builder.mark()
            continue@outer
          }
        }
        // no later element can accept the current token
        results.addAll(elementResults)
        return successOrRollback(builder, isPossibleLookahead, temp, rollbackToResultsCollection, results)
      }
    }

    // Reached when no element advanced the lexer or every advance still had a later candidate;
    // results then hold everything parsed.
    temp.drop()
    return results
  }
}
