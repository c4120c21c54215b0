/*
 * Builds candidate cut points for Java completion splitting around a text offset. Subclasses
 * implement processNode and can call allAvailableCuts, which lazily yields cuts in a fixed order:
 * the current line's end, later line ends, an empty cut at the offset, then the enclosing block
 * end. Each of the four generators first checks whether its end strategy is allowed with the
 * configured endStrategy, and all of them share the text, the random source and the
 * fastForwardNewlines flag. Candidates whose range is blank are skipped, and a candidate is also
 * dropped when offsetsToCutPoint returns null.
 */
package ai.grazie.code.features.java.cli.completion.splitting

import ai.grazie.code.features.common.containingLineIsNotBlank
import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.SINGLE_LINE_CUT_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SPLITTING_END_STRATEGY_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.advanceBackThroughLineBreaks
import ai.grazie.code.features.common.cli.completion.splitting.allRandomLineEndings
import ai.grazie.code.features.common.cli.completion.splitting.onTheSameLine
import ai.grazie.code.features.common.cli.completion.splitting.singleOrRandom
import ai.grazie.code.features.common.cli.completion.splitting.takeUntilInterruption
import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.TextRange

import fleet.com.jetbrains.lang.syntax.SyntaxNode

import kotlin.random.Random

/**
 * Base for Java splitters; produces cut points ending at the current line, at random later lines,
 * immediately at the offset, or at the enclosing block end.
 */
abstract class JavaSubSplitter(
    protected val text: String,
    protected val random: Random,
    protected val fastForwardNewlines: Boolean,
    private val endStrategy: SplittingEndStrategy,
    private val randomLineStrategyIntervalMax: Int,
) {
    /**
     * Implemented by subclasses to turn one syntax node into the cut points it supports.
     */
    abstract fun processNode(node: SyntaxNode): List<CutPoint>

    protected fun allAvailableCuts(root: SyntaxNode, strategy: SplittingStrategy, offset: Int): Sequence<CutPoint> {
        // When the line holding offset is blank, no cut of any kind is produced, not even the
        // immediate one.
        if (!containingLineIsNotBlank(text, offset)) return emptySequence()
        // The sequence is lazy, so each generator runs only as far as the caller consumes. The
        // order of these calls fixes both the order of the cuts and the order in which random
        // values are drawn.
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
        offset: Int,
    ) {
        if (!SplittingEndStrategy.CurrentLine.isAllowedWith(endStrategy)) return
        // The range runs from offset to the exclusive end of the current line, as Documents
        // computes it with fastForwardNewlines.
        val range = TextRange(
            offset,
            Documents.getCurrentLineEndExclusive(
                text,
                offset,
                fastForwardNewlines,
            ),
        )
        if (Documents.isNotBlank(range, text)) {
            // offsetsToCutPoint may return null, and then nothing is yielded for the current line.
            offsetsToCutPoint(
                range.start,
                range.endExclusive,
                strategy,
                SplittingEndStrategy.CurrentLine,
                root,
                text,
                fastForwardNewlines,
            )?.let { yield(it) }
        }
    }

    private suspend fun SequenceScope<CutPoint>.yieldImmediateEndRange(
        strategy: SplittingStrategy,
        offset: Int,
    ) {
        if (!SplittingEndStrategy.Immediate.isAllowedWith(endStrategy)) return
        // This cut's range is empty because start equals end, so it is always marked single-line
        // and its suffix is never in a child scope.
        yield(
            CutPoint(offset, offset, strategy).apply {
                put(SPLITTING_END_STRATEGY_KEY, SplittingEndStrategy.Immediate)
                put(SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY, false)
                put(SINGLE_LINE_CUT_KEY, true)
            },
        )
    }

    private suspend fun SequenceScope<CutPoint>.yieldBlockEndRange(
        strategy: SplittingStrategy,
        root: SyntaxNode,
        offset: Int,
    ) {
        if (!SplittingEndStrategy.Block.isAllowedWith(endStrategy)) return
        // A null result means no block end was found, and no block cut is yielded.
        val effectiveEnclosingBlockEnd = findEnclosingBlockEnd(offset, text, root, random, fastForwardNewlines)
        if (effectiveEnclosingBlockEnd != null) {
            val range =
                TextRange(offset, effectiveEnclosingBlockEnd)
            if (Documents.isNotBlank(range, text)) {
                yield(
                    CutPoint(range.start, range.endExclusive, strategy).apply {
                        put(SPLITTING_END_STRATEGY_KEY, SplittingEndStrategy.Block)
                        put(SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY, suffixStartsInTheChildScope(this, text, root))
                        // The same-line test uses the end after it has been moved back through
                        // line breaks, not the raw endExclusive.
                        put(
                            SINGLE_LINE_CUT_KEY,
                            onTheSameLine(this.start, this.endExclusive.advanceBackThroughLineBreaks(text), text),
                        )
                    },
                )
            }
        }
    }

    private suspend fun SequenceScope<CutPoint>.yieldRandomLineEndRanges(
        strategy: SplittingStrategy,
        root: SyntaxNode,
        offset: Int,
        limit: Int,
    ) {
        if (!SplittingEndStrategy.RandomLine.isAllowedWith(endStrategy)) return
        // Lines after the current one are scanned, up to limit of them. Blank lines are dropped,
        // and so are lines whose end lies in a different block or scope than offset. Unless
        // allRandomLineEndings() is set, the survivors are reduced to at most one picked by
        // singleOrRandom. For example, with limit 5 and one blank line among the next five, four
        // candidates remain before the pick.
        val cutPoints =
            Documents.lineRanges(text, includeTrailingNewlines = true, from = offset)
                .drop(1) // Drop the current line
                .take(limit)
                .filter { range ->
                    Documents.isNotBlank(range, text) && hasSameBlockAndScope(offset, range.endInclusive, root)
                }
                .takeUntilInterruption()
                .toList()
                .let { if (allRandomLineEndings()) it else listOfNotNull(it.singleOrRandom(random)) }
                .mapNotNull {
                    // Each cut starts at the original offset rather than at the chosen line's
                    // start, so it covers the rest of the current line and every line up to the
                    // chosen one.
                    offsetsToCutPoint(
                        offset,
                        it.endExclusive,
                        strategy,
                        SplittingEndStrategy.RandomLine,
                        root,
                        text,
                        fastForwardNewlines,
                    )
                }
        // The whole list is built before anything is yielded, so the filtering and the random pick
        // finish before the first of these cuts is emitted.
        yieldAll(cutPoints)
    }
}
