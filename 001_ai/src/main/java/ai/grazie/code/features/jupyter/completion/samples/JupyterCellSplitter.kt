/*
 * Turns Jupyter notebooks into fill-in-the-middle completion samples. split selects notebook files
 * and runs createSplits on each one; a file that throws is reported on stderr and contributes
 * nothing. It then writes all samples at once. createSplits parses the text into cells through the
 * injected filePreprocessing function, gathers every cut, and lets selectCuts sample up to
 * numberOfSplits of them. Cuts are found by sliding a one-cell window across the notebook: the
 * Python grammar splitter cuts the windowed cell's source, and the cells before and after it
 * become the prefix and suffix.
 */
package ai.grazie.code.features.jupyter.completion.samples

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.SPLITTING_END_STRATEGY_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.selectCuts
import ai.grazie.code.features.common.cli.completion.splitting.selectFilesForSplitting
import ai.grazie.code.features.jupyter.completion.samples.JupyterNotebookProcessing.JupyterCell
import ai.grazie.code.features.jupyter.completion.samples.JupyterSplit.Parts
import ai.grazie.code.features.python.cli.completion.splitting.PythonGrammarBasedSplitter
import ai.grazie.code.files.model.Language
import java.nio.file.Path
import kotlin.io.path.readText
import kotlin.random.Random

/**
 * Collects cut points in the cells of Jupyter notebooks and splits them into completion samples.
 */
class JupyterCellSplitter(
    private val filePreprocessing: (String) -> List<JupyterCell>,
    private val randomLineStrategyIntervalMax: Int = 10
) {
    fun split(
        inputDirectory: Path,
        outputFile: Path,
        strategy: SplittingStrategy,
        numberOfSplits: Int /* -1 means no limit */,
        seed: Int?,
        fileLimit: Int,
        fastForwardNewlines: Boolean,
    ) {
        // A given seed makes file selection and cut selection reproducible because the same Random
        // instance is shared by both steps; without a seed the global default generator is used.
        val random = seed?.let(::Random) ?: Random.Default
        val files = selectFilesForSplitting(inputDirectory, language, fileLimit, random)
        val splits = files.flatMap { file ->
            runCatching {
                createSplits(file, strategy, numberOfSplits, random, fastForwardNewlines)
            }.onFailure { e ->
                System.err.println("Failed to split file $file: $e")
            }.getOrDefault(emptyList())
        }
        writeSplits(inputDirectory, outputFile, splits, language)
    }

    internal fun createSplits(
        file: Path,
        strategy: SplittingStrategy,
        numberOfSplits: Int,
        random: Random,
        fastForwardNewlines: Boolean
    ): List<JupyterSplit> {
        val cells = filePreprocessing(file.readText())

        println(buildString {
            append("Splitting $file using strategy: $strategy. ")
            append("Number of splits: ${if (numberOfSplits < 0) "no limit" else numberOfSplits}")
        })

        val allSplits = createCuts(cells, strategy, file, fastForwardNewlines, random)

        // Cuts are gathered from the whole notebook first, so the numberOfSplits limit applies per
        // file, not per cell.
        return selectCuts(allSplits, numberOfSplits, random)
    }

    private fun createCuts(
        cells: List<JupyterCell>,
        strategy: SplittingStrategy,
        file: Path,
        fastForwardNewlines: Boolean,
        random: Random
    ): List<JupyterSplit> {
        val cuts = mutableListOf<JupyterSplit>()

        val splitter = PythonGrammarBasedSplitter()
        // windowed(1) yields one single-cell list per cell, so index is that cell's position: for
        // five cells and index 2, cells 0-1 are the prefix and 3-4 the suffix.
        cells.windowed(middleSize).forEachIndexed { index, middleCells ->
            val prefixCells = cells.take(index).map {
                JupyterSplitPrefixOrSuffix(it.cellType, it.outputs, it.source)
            }
            val suffixCells = cells.drop(index + middleSize).map {
                JupyterSplitPrefixOrSuffix(it.cellType, it.outputs, it.source)
            }

            val allSplits = middleCells.mapNotNull { cell ->
                val cutPoints =
                    splitter.createCuts(
                        cell.source,
                        strategy,
                        fastForwardNewlines,
                        random = random,
                        randomLineStrategyIntervalMax = randomLineStrategyIntervalMax
                    )

                // Cut offsets index into the cell source: with source "abcdef", start 2 and
                // endExclusive 4 give prefix "ab", middle "cd" and suffix "ef". Cells with no cut
                // points map to null and are dropped.
                cutPoints.takeIf(List<CutPoint>::isNotEmpty)?.map { cutPoint ->
                    JupyterSplitMiddle(
                        cell.cellType,
                        prefix = cell.source.substring(0, cutPoint.start),
                        middle = cell.source.substring(cutPoint.start, cutPoint.endExclusive),
                        suffix = cell.source.substring(cutPoint.endExclusive),
                        outputs = cell.outputs
                    ) to cutPoint[SPLITTING_END_STRATEGY_KEY]
                }
            }

            if (allSplits.isNotEmpty()) {
                // Only the first middle cell that produced cuts is used; with middleSize of 1 that
                // is the single windowed cell. Each of its cut points becomes its own sample
                // sharing the same prefix and suffix cells.
                allSplits.first().forEach { (split, endStrategy) ->
                    val middleCells = listOf(split)
                    cuts += JupyterSplit(
                        file,
                        strategy.id,
                        endStrategy,
                        Parts(prefixCells, middleCells, suffixCells)
                    )
                }
            }
        }

        return cuts
    }

    companion object {
        val language = Language.jupyter

        // During each sub-split, we select `middleSize` number of cells as the to-be-completed middle cell.
        // All the cells before the middle will be the prefix, and all the cells after the middle will be the
        // suffix for the completion task.
        val middleSize = 1
    }
}
