/*
 * Consumes a run of modifier tokens drawn from one TokenSet and keeps it only if the caller's
 * follow-up predicate accepts what comes next. Each step is allowed only while isPossibleLookahead
 * holds, which requires the current token to be in the set and
 * LineTerminators.hasLineTerminatorAfter to be false.
 */
package fleet.com.intellij.lang.javascript.parsing.modifiers

import fleet.com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructure.JSModifiersParseResult
import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.lang.javascript.parsing.LineTerminators
import fleet.com.intellij.psi.tree.TokenSet
import java.util.EnumSet
import java.util.function.Predicate

class JSUnorderedModifiersStructure(private val myModifiers: TokenSet) : JSModifiersStructure
{
  override fun parseOptimistically(builder: PsiBuilder): EnumSet<JSModifiersParseResult> {
    // The always-true predicate means any run of modifiers consumed here is kept and never rolled
    // back.
    return parse(builder) { true }
  }

  override fun parse(builder: PsiBuilder, isPossibleAfterModifiersLookahead: Predicate<in PsiBuilder>): EnumSet<JSModifiersParseResult> {
    val temp = builder.mark()
    val initialOffset = builder.currentOffset

    while (isPossibleLookahead(builder)) {
      builder.advanceLexer()
    }

    if (isPossibleAfterModifiersLookahead.test(builder)) {
      temp.drop()
    }
    else {
      // Rolling back restores the initial offset, so the comparison below then returns an empty
      // set.
      temp.rollbackTo()
    }

    return if (builder.currentOffset > initialOffset) {
      EnumSet.of(JSModifiersParseResult.LEXER_ADVANCED)
    }
    else {
      EnumSet.noneOf(JSModifiersParseResult::class.java)
    }
  }

  override fun isPossibleLookahead(builder: PsiBuilder): Boolean {
    return !LineTerminators.hasLineTerminatorAfter(builder) && myModifiers.contains(builder.tokenType)
  }
}
