/*
 * Turns a start and end offset pair into a `CutPoint`, stretching the end to a line boundary and
 * attaching metadata that later scoring reads. The child-scope flag is computed on the cut point
 * with its adjusted end, while the single-line flag uses the unadjusted end.
 */
package ai.grazie.code.features.java.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.SINGLE_LINE_CUT_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SPLITTING_END_STRATEGY_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.advanceBackThroughLineBreaks
import ai.grazie.code.features.common.cli.completion.splitting.advanceThroughLineBreaksIfEnabled
import ai.grazie.code.features.common.cli.completion.splitting.onTheSameLine
import ai.grazie.code.files.model.getCurrentLineEndExclusive

import fleet.com.jetbrains.lang.syntax.SyntaxNode

fun offsetsToCutPoint(
    start: Int,
    endExclusive: Int,
    strategy: SplittingStrategy,
    endStrategy: SplittingEndStrategy,
    root: SyntaxNode,
    text: String,
    fastForwardNewlines: Boolean
): CutPoint? {
    // Empty or reversed ranges give no cut point.
    if (start >= endExclusive) return null

    return CutPoint(start, adjustBlockEnding(endExclusive, text, fastForwardNewlines), strategy).apply {
        put(SPLITTING_END_STRATEGY_KEY, endStrategy)
        // `this` already has the adjusted end, so the check starts from the end of the line.
        put(SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY, suffixStartsInTheChildScope(this, text, root))
        // The raw end is stepped back over line breaks, so a cut ending just after a newline can
        // still count as a single line.
        put(SINGLE_LINE_CUT_KEY, onTheSameLine(start, endExclusive.advanceBackThroughLineBreaks(text), text))
    }
}

private fun adjustBlockEnding(endExclusive: Int, text: String, fastForwardNewlines: Boolean): Int {
    // Stepping back one character keeps an end that sits just after a newline on the line it ends,
    // instead of moving it to the next line.
    val end = endExclusive - 1
    return text.getCurrentLineEndExclusive(end, fastForwardNewlines).advanceThroughLineBreaksIfEnabled(text, fastForwardNewlines)
}
