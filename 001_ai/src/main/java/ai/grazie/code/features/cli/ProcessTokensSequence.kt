/*
 * Builds a sequence-builder lambda that yields cut points for one regex match, treated as a token.
 * Middle-of-line cuts are made at the token's start and end when the bounds map places them inside
 * a line. Middle-of-token cuts use the interior offsets: all of them when allCutPoints() is true,
 * otherwise at most one picked with configuration.random.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.allCutPoints
import ai.grazie.code.features.common.cli.completion.splitting.isInsideLine
import ai.grazie.code.features.common.cli.completion.splitting.singleOrRandom

import java.util.TreeMap

/**
 * We also consider the middle of the line, as well as the middle of any token.
 */
internal fun IndentBasedCutPointCollectorProcessTokensClosure1x1(
    matchResult: MatchResult,
    middleOfLineEnabled: Boolean,
    bounds: TreeMap<Int, Int>,
    collector: IndentBasedCutPointCollector,
    middleOfTokenEnabled: Boolean
): suspend SequenceScope<CutPoint>.() -> Unit = (sequence@{
    with(collector) {
        val begin = matchResult.range.first
        // MatchResult.range.last is inclusive, so adding 1 gives an exclusive end; a match over
        // 10..12 gives begin 10 and end 13.
        val end = matchResult.range.last + 1

        if (middleOfLineEnabled && isInsideLine(begin, bounds)) {
            yieldAll(allAvailableCuts(SplittingStrategy.MiddleOfLine, begin, configuration.randomLineStrategyIntervalMax))
        }
        if (middleOfLineEnabled && isInsideLine(end, bounds)) {
            yieldAll(allAvailableCuts(SplittingStrategy.MiddleOfLine, end, configuration.randomLineStrategyIntervalMax))
        }

        if (!middleOfTokenEnabled) {
            return@sequence
        }

        // Both ends are left out because the middle-of-line step already covers them; begin 10 and
        // end 13 give [11, 12], and a one-character token gives an empty list.
        val rangeWithoutExtremes = ((begin + 1) until end).toList()
        val indices = if (allCutPoints()) {
            rangeWithoutExtremes
        } else {
            // listOfNotNull drops a null result, so no middle-of-token cut is yielded in that
            // case.
            listOfNotNull(rangeWithoutExtremes.singleOrRandom(configuration.random))
        }
        for (index in indices) {
            yieldAll(allAvailableCuts(SplittingStrategy.MiddleOfToken, index, configuration.randomLineStrategyIntervalMax))
        }
    }
})
