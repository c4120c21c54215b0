/*
 * Finds candidate cut points in a source text, using indentation to tell where blocks begin and
 * end. processText merges the cuts that processLines (first non-blank character of each line) and
 * processTokens (each whitespace-free run) produce lazily, then filters them with the
 * configuration's random source. allAvailableCuts yields the end variants for one start offset,
 * each tagged with its end strategy, a child-scope flag and a single-line flag. countIndent and
 * sameBlockLines supply the indentation model that these helpers share.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.SINGLE_LINE_CUT_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SPLITTING_END_STRATEGY_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SplittingConfiguration
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.advanceBackThroughLineBreaks
import ai.grazie.code.features.common.cli.completion.splitting.advanceThroughLineBreaksIfEnabled
import ai.grazie.code.features.common.cli.completion.splitting.allRandomLineEndings
import ai.grazie.code.features.common.cli.completion.splitting.buildLineBounds
import ai.grazie.code.features.common.cli.completion.splitting.onTheSameLine
import ai.grazie.code.features.common.cli.completion.splitting.onlyNonAlphanumericSymbolsInTheFirstLine
import ai.grazie.code.features.common.cli.completion.splitting.onlyOneSymbolInTheFirstLine
import ai.grazie.code.features.common.cli.completion.splitting.singleOrRandom
import ai.grazie.code.features.common.cli.completion.splitting.takeUntilInterruption
import ai.grazie.code.features.common.trimStart
import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.TextRange

internal class IndentBasedCutPointCollector(
    val text: String,
    val configuration: SplittingConfiguration.File
) {

    /**
     * The stages run lazily, so random draws happen per cut point in sequence order, and the
     * right-hand random call in each condition is reached only when the left side fails.
     */
    fun processText(): List<CutPoint> =
        (processLines() + processTokens())
            .filter {
                // Immediate (empty-middle) cuts survive only with probability
                // emptyMiddleProbability; every other end strategy passes without drawing.
                it[SPLITTING_END_STRATEGY_KEY] != SplittingEndStrategy.Immediate ||
                        configuration.random.nextDouble() < configuration.emptyMiddleProbability
            }
            .filter { cutPoint ->
                cutPoint[SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY] != true ||
                        (cutPoint.type == SplittingStrategy.MiddleOfLine
                                || cutPoint.type == SplittingStrategy.MiddleOfToken) &&
                        cutPoint[SINGLE_LINE_CUT_KEY] == true && configuration.random.nextDouble() < configuration.hangingMiddleProbability
            }
            .filterNot { cutPoint ->
                onlyOneSymbolInTheFirstLine(text, cutPoint) ||
                        onlyNonAlphanumericSymbolsInTheFirstLine(text, cutPoint)
            }
            .takeUntilInterruption()
            .toList()

    /**
     * Each non-blank line contributes its first non-whitespace offset as a start; the
     * line-beginning and block-beginning flags are handed to the per-line closure.
     */
    private fun processLines(): Sequence<CutPoint> {
        val lineBeginning = configuration.strategies.contains(SplittingStrategy.LineBeginning)
        val blockBeginning = configuration.strategies.contains(SplittingStrategy.BlockBeginning)
        // If neither line strategy is enabled, the text is not scanned at all. Line ranges are
        // taken with true here, not configuration.fastForwardNewlines.
        return if (!lineBeginning && !blockBeginning) emptySequence()
        else Documents.lineRanges(text, true)
            .filter { Documents.isNotBlank(it, text) }
            .map { it.trimStart(text).start }
            .flatMap { sequence(IndentBasedCutPointCollectorProcessLinesClosure3x1(lineBeginning, this, it, blockBeginning)) }
    }

    /**
     * Each maximal run of non-whitespace characters is handed, with the line bounds, to the
     * per-token closure.
     */
    private fun processTokens(): Sequence<CutPoint> {
        val middleOfLine = configuration.strategies.contains(SplittingStrategy.MiddleOfLine)
        val middleOfToken = configuration.strategies.contains(SplittingStrategy.MiddleOfToken)
        if (!middleOfLine && !middleOfToken) return emptySequence()

        // Line bounds are built once and shared by every match, not rebuilt per token.
        val bounds = buildLineBounds(text)
        return Regex("\\S+").findAll(text)
            .flatMap { match -> sequence(IndentBasedCutPointCollectorProcessTokensClosure1x1(match, middleOfLine, bounds, this, middleOfToken)) }
    }

    /**
     * Yields in a fixed order for one start: current-line end, immediate end, random-line ends,
     * block end. Each kind is skipped unless configuration.endStrategy allows it.
     */
    internal fun allAvailableCuts(strategy: SplittingStrategy, offset: Int, randomLineStrategyIntervalMax: Int): Sequence<CutPoint> = sequence {
        yieldCurrentLineEndRange(strategy, offset)
        yieldImmediateEndRange(strategy, offset)
        yieldRandomLineEndRanges(strategy, offset, randomLineStrategyIntervalMax)
        yieldBlockEndRange(strategy, offset)
    }

    private suspend fun SequenceScope<CutPoint>.yieldCurrentLineEndRange(
        strategy: SplittingStrategy,
        offset: Int
    ) {
        if (SplittingEndStrategy.CurrentLine.isAllowedWith(configuration.endStrategy)) {
            // The range runs from offset to the end of the line holding offset, so a blank tail
            // yields nothing.
            val currentLineEnd = TextRange(
                offset,
                Documents.getCurrentLineEndExclusive(text, offset, configuration.fastForwardNewlines)
            )
            if (Documents.isNotBlank(currentLineEnd, text))
                yield(
                    CutPoint(
                        currentLineEnd.start,
                        currentLineEnd.endExclusive,
                        strategy
                    ).apply {
                        put(
                            SPLITTING_END_STRATEGY_KEY,
                            SplittingEndStrategy.CurrentLine
                        )
                        put(
                            SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY,
                            nextLineStartsInTheChildScope(endExclusive)
                        )
                        put(SINGLE_LINE_CUT_KEY, true)
                    }
                )
        }
    }

    private suspend fun SequenceScope<CutPoint>.yieldImmediateEndRange(
        strategy: SplittingStrategy,
        offset: Int
    ) {
        if (SplittingEndStrategy.Immediate.isAllowedWith(configuration.endStrategy)) {
            // Start and end are both offset, giving an empty middle; it is never flagged as
            // child-scope.
            yield(
                CutPoint(
                    offset,
                    offset,
                    strategy
                ).apply {
                    put(SPLITTING_END_STRATEGY_KEY, SplittingEndStrategy.Immediate)
                    put(SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY, false)
                    put(SINGLE_LINE_CUT_KEY, true)
                }
            )
        }
    }

    private suspend fun SequenceScope<CutPoint>.yieldRandomLineEndRanges(
        strategy: SplittingStrategy,
        offset: Int,
        randomLineStrategyIntervalMax: Int
    ) {
        if (SplittingEndStrategy.RandomLine.isAllowedWith(configuration.endStrategy)) {
            val indent = countIndent(offset)
            // drop(1) skips the first line sameBlockLines yields. take then bounds how many
            // following lines are examined, not how many survive, because the equal-indent filter
            // comes afterwards. Deeper-indented lines are dropped, so ends land only on lines at
            // the start's own level.
            val ranges = sameBlockLines(offset)
                .drop(1)
                .take(randomLineStrategyIntervalMax)
                .filter { (_, sameIndent) -> indent == sameIndent }
                .map { (range, _) -> range }
                .toList()
                .let {
                    // Either every candidate is kept, or one is picked. An empty candidate list
                    // becomes an empty list through listOfNotNull.
                    if (allRandomLineEndings()) it
                    else listOfNotNull(singleOrRandom(it, configuration.random))
                }

            yieldAll(
                ranges
                    .map { lineRange ->
                        CutPoint(
                            offset,
                            lineRange.endExclusive,
                            strategy
                        ).apply {
                            put(SPLITTING_END_STRATEGY_KEY, SplittingEndStrategy.RandomLine)
                            put(
                                SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY,
                                nextLineStartsInTheChildScope(endExclusive)
                            )
                            put(SINGLE_LINE_CUT_KEY, false)
                        }
                    }
            )
        }
    }

    private suspend fun SequenceScope<CutPoint>.yieldBlockEndRange(
        strategy: SplittingStrategy,
        offset: Int,
    ) {
        if (SplittingEndStrategy.Block.isAllowedWith(configuration.endStrategy)) {
            // Returns with no cut when the start is unindented or no block line follows.
            val blockEnd = findEnclosingBlockEnd(offset) ?: return
            val range = TextRange(offset, blockEnd)
            if (Documents.isNotBlank(range, text))
                yield(
                    CutPoint(
                        range.start,
                        range.endExclusive,
                        strategy
                    ).apply {
                        put(SPLITTING_END_STRATEGY_KEY, SplittingEndStrategy.Block)
                        put(SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY, false)
                        // Line breaks before the block end are stepped over first, so a block that
                        // ends on the start's own line counts as single-line.
                        put(
                            SINGLE_LINE_CUT_KEY,
                            onTheSameLine(start, advanceBackThroughLineBreaks(endExclusive, text), text)
                        )
                    }
                )
        }
    }

    /**
     * Measures the leading whitespace of the line holding offset, not the whitespace after offset.
     * For example, "\t  x" gives 4+1+1 = 6. Counting stops at the first other character or at the
     * end of the text.
     */
    private fun countIndent(offset: Int): Int {
        val lineBegin = Documents.getCurrentLineBeginning(text, offset)
        var indent = 0
        var i = 0
        while (lineBegin + i in text.indices) {
            val c = text[lineBegin + i]
            // a tab counts as four columns
            when (c) {
                '\t' -> indent += 4
                ' ' -> indent += 1
                else -> break
            }
            i++
        }
        return indent
    }

    /**
     * Example: for "if a:\n    b" and the end of the first line, 0 < 4 gives true. The next line
     * is always found with fastForwardNewlines = true, whatever the configuration says.
     */
    internal fun nextLineStartsInTheChildScope(currentLineEndExclusive: Int): Boolean {
        val currentLine = advanceBackThroughLineBreaks(currentLineEndExclusive, text)
        val nextLine = advanceThroughLineBreaksIfEnabled(currentLineEndExclusive, text, fastForwardNewlines = true)
        return countIndent(currentLine) < countIndent(nextLine)
    }

    /**
     * The block end is the end of the last line that sameBlockLines yields. It is null when that
     * sequence is empty.
     */
    internal fun findEnclosingBlockEnd(offset: Int): Int? =
        sameBlockLines(offset).lastOrNull()?.first?.endExclusive

    /**
     * Walks lines from offset, skipping blank ones, and yields each line indented at least as deep
     * as the start. It stops at the first shallower non-blank line. For example, from indent 4,
     * lines at 4, 8 and 4 are yielded and a following line at 0 stops the walk.
     */
    private fun sameBlockLines(offset: Int): Sequence<Pair<TextRange, Int>> {
        val indent = countIndent(offset)
        // Top-level code (indent 0) has no enclosing block, so random-line and block ends never
        // occur there.
        if (indent == 0) return emptySequence()

        return sequence {
            for (lineRange in Documents.lineRanges(text, configuration.fastForwardNewlines, offset)) {
                if (!Documents.isNotBlank(lineRange, text)) continue
                val sameIndent = countIndent(lineRange.start)
                if (indent <= sameIndent)
                    yield(lineRange to sameIndent)
                else
                    break
            }
        }
    }
}
