/*
 * Finds split files under a directory and postprocesses a seeded random share of splits, tagging
 * each processed one with the strategy id.
 */
package ai.grazie.code.features.common.cli.completion.splitting.processing

import ai.grazie.code.features.common.cli.completion.splitting.Split
import java.nio.file.Path
import kotlin.io.path.extension
import kotlin.io.path.walk
import kotlin.random.Random

// Processes roughly the given fraction of splits, picked reproducibly from the seed; the rest pass through unchanged.
internal fun processSplits(
    splits: Sequence<Split>,
    strategy: SplitProcessingStrategy,
    processor: SplitProcessor,
    fraction: Double,
    seed: Int = 0
) : Sequence<Split> {
    val random = Random(seed)

    return splits.map {
        val draw = random.nextDouble()
        // With fraction 0.3, a draw of 0.25 is processed and 0.3 passes through; fraction 1
        // processes all.
        if (draw >= fraction) {
            return@map it
        }

        processor.process(it).copy(postprocessing = strategy.id)
    }
}

internal fun selectSplitFiles(inputDirectory: Path): Sequence<Path> {
    // Walks files in all subdirectories, keeping exact jsonl extensions.
    return inputDirectory.walk()
        .filter { it.extension == "jsonl" }
}
