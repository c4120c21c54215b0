/*
 * Builds candidate cut points in Kotlin source text, each a range that starts at a given offset.
 * Subclasses implement processNode and may call allAvailableCuts, which lazily chains four
 * generators in a fixed order: current-line end, random following-line ends, an immediate
 * zero-length cut, and enclosing-block end. Each generator runs only when its end strategy is
 * allowed with the configured endStrategy. All of them share the text, the random source and the
 * newline fast-forward flag.
 */
package ai.grazie.code.features.kotlin.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.SPLITTING_END_STRATEGY_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SINGLE_LINE_CUT_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.allRandomLineEndings
import ai.grazie.code.features.common.cli.completion.splitting.singleOrRandom
import ai.grazie.code.features.common.cli.completion.splitting.takeUntilInterruption
import ai.grazie.code.features.common.cli.completion.splitting.onTheSameLine
import ai.grazie.code.features.common.cli.completion.splitting.advanceBackThroughLineBreaks
import ai.grazie.code.features.common.containingLineIsNotBlank
import ai.grazie.code.files.model.getCurrentLineEndExclusive
import ai.grazie.code.files.model.isNotBlank
import ai.grazie.code.files.model.lineRanges
import ai.grazie.code.files.model.TextRange

import fleet.com.jetbrains.lang.syntax.SyntaxNode

import kotlin.random.Random
import kotlin.sequences.Sequence
import kotlin.sequences.SequenceScope
import kotlin.sequences.emptySequence
import kotlin.sequences.sequence

/**
 * All offsets, ranges and syntax nodes refer to text, and random drives every random choice.
 * randomLineStrategyIntervalMax caps how many following lines the random-line generator looks at.
 */
abstract class KotlinSubSplitter(
    protected val text: String,
    protected val random: Random,
    protected val fastForwardNewlines: Boolean,
    private val endStrategy: SplittingEndStrategy,
    private val randomLineStrategyIntervalMax: Int
) {

    /**
     * Implemented by subclasses; allAvailableCuts is protected so they can use it.
     */
    abstract fun processNode(node: SyntaxNode): List<CutPoint>

    /**
     * The sequence is lazy, so a consumer that stops early never runs the later generators.
     * Block-end work is done last.
     */
    protected fun allAvailableCuts(root: SyntaxNode, strategy: SplittingStrategy, offset: Int): Sequence<CutPoint> {
        // An offset whose containing line is blank produces no cuts at all.
        if (!containingLineIsNotBlank(text, offset)) return emptySequence<CutPoint>()

        return sequence {
            yieldCurrentLineEndRange(strategy, root, offset)
            yieldRandomLineEndRanges(strategy, root, offset, randomLineStrategyIntervalMax)
            yieldImmediateEndRange(strategy, offset)
            yieldBlockEndRange(strategy, root, offset)
        }
    }

    private suspend fun SequenceScope<CutPoint>.yieldCurrentLineEndRange(
        strategy: SplittingStrategy,
        root: SyntaxNode,
        offset: Int
    ) {
        if (SplittingEndStrategy.CurrentLine.isAllowedWith(endStrategy)) {
            // The range runs from the offset to the end of its line, so its end is never before
            // the offset.
            val range = TextRange(offset, text.getCurrentLineEndExclusive(offset, fastForwardNewlines))
            // Blank tails are skipped. offsetsToCutPoint may also return null, and then nothing is
            // yielded.
            if (range.isNotBlank(text)) {
                offsetsToCutPoint(
                    range.start,
                    range.endExclusive,
                    strategy,
                    SplittingEndStrategy.CurrentLine,
                    root,
                    text,
                    random,
                    fastForwardNewlines
                )?.let {
                    yield(it)
                }
            }
        }
    }

    private suspend fun SequenceScope<CutPoint>.yieldImmediateEndRange(strategy: SplittingStrategy, offset: Int) {
        if (SplittingEndStrategy.Immediate.isAllowedWith(endStrategy)) {
            // A zero-length cut at the offset, so it is always flagged single-line and never
            // starts in a child scope.
            val cutPoint = CutPoint(offset, offset, strategy)
            cutPoint.put(SPLITTING_END_STRATEGY_KEY, SplittingEndStrategy.Immediate)
            cutPoint.put(SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY, false)
            cutPoint.put(SINGLE_LINE_CUT_KEY, true)
            yield(cutPoint)
        }
    }

    private suspend fun SequenceScope<CutPoint>.yieldBlockEndRange(
        strategy: SplittingStrategy,
        root: SyntaxNode,
        offset: Int
    ) {
        if (SplittingEndStrategy.Block.isAllowedWith(endStrategy)) {
            // A null block end means no cut is produced for this strategy.
            val effectiveEnclosingBlockEnd = findEnclosingBlockEnd(offset, text, root, random, fastForwardNewlines)
            if (effectiveEnclosingBlockEnd != null) {
                val r = TextRange(offset, effectiveEnclosingBlockEnd)
                if (r.isNotBlank(text)) {
                    val cutPoint = CutPoint(r.start, r.endExclusive, strategy)
                    cutPoint.put(SPLITTING_END_STRATEGY_KEY, SplittingEndStrategy.Block)
                    cutPoint.put(SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY, suffixStartsInTheChildScope(cutPoint, text, root))
                    // The end is first stepped back over line breaks, so a block ending with a
                    // trailing newline on the same line still counts as single-line.
                    cutPoint.put(
                        SINGLE_LINE_CUT_KEY,
                        onTheSameLine(cutPoint.start, cutPoint.endExclusive.advanceBackThroughLineBreaks(text), text)
                    )
                    yield(cutPoint)
                }
            }
        }
    }

    private suspend fun SequenceScope<CutPoint>.yieldRandomLineEndRanges(
        strategy: SplittingStrategy,
        root: SyntaxNode,
        offset: Int,
        limit: Int
    ) {
        if (SplittingEndStrategy.RandomLine.isAllowedWith(endStrategy)) {
            // The first range is dropped and limit is applied before filtering, so blank lines
            // still use up the limit. For example, with limit 3 and following lines A, blank, B,
            // only A and B remain.
            val ranges = (
                text
                    .lineRanges(includeLineBreaks = true, startFrom = offset)
                    .drop(1)
                    .take(limit)
                    .filter { lineRange ->
                        lineRange.isNotBlank(text) && hasSameBlockAndScope(offset, lineRange.endInclusive, root)
                    }
            ).takeUntilInterruption().toList()

            // Either all candidate lines are kept, or a single one is picked; a null pick yields
            // an empty list.
            val randomReturns = ranges.takeIf { allRandomLineEndings() } ?: listOfNotNull(ranges.singleOrRandom(random))

            // Each cut spans from the original offset to the end of the chosen line. Candidates
            // that offsetsToCutPoint rejects are dropped.
            val nodePoints = randomReturns.mapNotNull {
                offsetsToCutPoint(
                    offset,
                    it.endExclusive,
                    strategy,
                    SplittingEndStrategy.RandomLine,
                    root,
                    text,
                    random,
                    fastForwardNewlines
                )
            }

            yieldAll(nodePoints)
        }
    }
}
