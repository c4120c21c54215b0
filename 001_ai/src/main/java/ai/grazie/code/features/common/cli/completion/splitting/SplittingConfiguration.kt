/*
 * Holds the settings for splitting input into samples: a top-level configuration with the language
 * set, input and output paths and a file limit, plus a nested File that carries only the per-file
 * splitting options. Construction rejects an empty strategy list. Both levels build a Random
 * lazily from the optional seed, so a fixed seed gives a repeatable sequence, while a null seed
 * falls back to the shared Random.Default.
 */
package ai.grazie.code.features.common.cli.completion.splitting

import ai.grazie.code.files.model.LanguageSet
import java.nio.file.Path
import kotlin.random.Random

data class SplittingConfiguration(
    val languageSet: LanguageSet,
    val inputDirectory: Path,
    val outputFile: Path,
    val strategies: List<SplittingStrategy>,
    val splitsPerFile: Int = DEFAULT_SPLITS_PER_FILE,
    val fileLimit: Int = DEFAULT_FILE_LIMIT,
    val seed: Int?,
    val fastForwardNewlines: Boolean = DEFAULT_FAST_FORWARD_NEWLINES,
    val emptyMiddleProbability: Double = DEFAULT_EMPTY_MIDDLE_PROBABILITY,
    val hangingMiddleProbability: Double = DEFAULT_HANGING_MIDDLE_PROBABILITY,
    val endStrategy: SplittingEndStrategy = SplittingEndStrategy.All,
    val privateDataMarkers: Set<String> = PRIVATE_DATA_MARKERS,
    val randomLineStrategyIntervalMax: Int = DEFAULT_RANDOM_LINE_STRATEGY_INTERVAL_MAX
) {
    /**
     * The check runs in the constructor, so copy() with an empty strategies list also throws
     * IllegalArgumentException.
     */
    init {
        if (strategies.isEmpty()) {
            throw IllegalArgumentException("Splitting strategy is not provided")
        }
    }

    val random by lazy {
        seed?.let { Random(it) } ?: Random.Default
    }

    /**
     * This is built once, on first access, and leaves out languageSet, the paths and fileLimit.
     * When a seed is set, File makes its own Random from that same seed, separate from random
     * above, so the two produce identical sequences independently.
     */
    val fileConfiguration by lazy {
        File(
            strategies, splitsPerFile, seed, fastForwardNewlines, emptyMiddleProbability,
            hangingMiddleProbability,
            endStrategy, privateDataMarkers, randomLineStrategyIntervalMax
        )
    }

    companion object {
        const val DEFAULT_SPLITS_PER_FILE = 10
        /**
         * Int.MAX_VALUE sets no practical cap on how many files are taken.
         */
        const val DEFAULT_FILE_LIMIT = Int.MAX_VALUE
        const val DEFAULT_FAST_FORWARD_NEWLINES = false
        const val DEFAULT_EMPTY_MIDDLE_PROBABILITY = 0.05
        const val DEFAULT_HANGING_MIDDLE_PROBABILITY = 0.05
        const val DEFAULT_RANDOM_LINE_STRATEGY_INTERVAL_MAX = 10

        val PRIVATE_DATA_MARKERS: Set<String> = setOf(
            "<EMAIL>",
            "<KEY>",
            "<NAME>",
            "<PASSWORD>",
            "<IP_ADDRESS>",
            "<USERNAME>",
        )
    }

    class File(
        val strategies: List<SplittingStrategy>,
        val splitsPerFile: Int = DEFAULT_SPLITS_PER_FILE,
        val seed: Int?,
        val fastForwardNewlines: Boolean = DEFAULT_FAST_FORWARD_NEWLINES,
        val emptyMiddleProbability: Double = DEFAULT_EMPTY_MIDDLE_PROBABILITY,
        val hangingMiddleProbability: Double = DEFAULT_HANGING_MIDDLE_PROBABILITY,
        val endStrategy: SplittingEndStrategy = SplittingEndStrategy.All,
        val privateDataMarkers: Set<String> = PRIVATE_DATA_MARKERS,
        val randomLineStrategyIntervalMax: Int = DEFAULT_RANDOM_LINE_STRATEGY_INTERVAL_MAX
    ) {
        val random: Random by lazy {
            seed?.let { Random(it) } ?: Random.Default
        }
    }
}
