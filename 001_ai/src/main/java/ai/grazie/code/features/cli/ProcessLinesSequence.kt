/*
 * Builds a sequence-builder lambda that yields the cut points for one line-beginning offset,
 * reading the text and configuration from the given collector. Line-beginning cuts come from the
 * collector's allAvailableCuts. A block-beginning cut is added only when the line opens a child
 * scope. Each strategy has its own flag and is skipped when that flag is off. Nothing is computed
 * until the resulting sequence is iterated.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.SINGLE_LINE_CUT_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SPLITTING_END_STRATEGY_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.advanceBackThroughLineBreaks
import ai.grazie.code.features.common.cli.completion.splitting.onTheSameLine
import ai.grazie.code.files.model.TextRange
import ai.grazie.code.files.model.getCurrentLineBeginning
import ai.grazie.code.files.model.isNotBlank

/**
 * We consider each line beginning, as well as the line beginnings of blocks that start on this line
 */
internal fun IndentBasedCutPointCollectorProcessLinesClosure3x1(
    lineBeginningEnabled: Boolean,
    collector: IndentBasedCutPointCollector,
    lineBeginning: Int,
    blockBeginningEnabled: Boolean
): suspend SequenceScope<CutPoint>.() -> Unit = ({
    with(collector) {
        if (lineBeginningEnabled) {
            yieldAll(allAvailableCuts(SplittingStrategy.LineBeginning, lineBeginning, configuration.randomLineStrategyIntervalMax))
        }

        if (blockBeginningEnabled) {
            val currentLineBeginning: Int = text.getCurrentLineBeginning(lineBeginning)
            // A block cut is made only when the following line is indented into a child scope,
            // meaning the current line opens a block.
            if (nextLineStartsInTheChildScope(currentLineBeginning)) {
                val enclosingBlockEnd: Int? = findEnclosingBlockEnd(lineBeginning)
                // A null end means no enclosing block end was found, so no block cut is yielded
                // for this line.
                if (enclosingBlockEnd != null) {
                    val range = TextRange(lineBeginning, enclosingBlockEnd)
                    // A range holding only whitespace gives no useful prefix and suffix, so it is
                    // skipped.
                    if (range.isNotBlank(text)) {
                        yield(CutPoint(range.start, range.endExclusive, SplittingStrategy.BlockBeginning).apply {
                            put(SPLITTING_END_STRATEGY_KEY, SplittingEndStrategy.Block)
                            put(SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY, false)
                            // The end is first moved back over trailing line breaks, so a block
                            // that ends in a newline still counts as single-line when its content
                            // sits on the start line.
                            put(SINGLE_LINE_CUT_KEY, onTheSameLine(start, endExclusive.advanceBackThroughLineBreaks(collector.text), collector.text))
                        })
                    }
                }
            }
        }
    }
})
