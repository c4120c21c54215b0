/*
 * Drops imports that lie only in the suffix, then replaces the suffix with either nothing or a
 * single newline, chosen at random for each split.
 */
package ai.grazie.code.features.python.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.Split
import ai.grazie.code.features.common.cli.completion.splitting.processing.SplitProcessor
import ai.grazie.code.features.python.cli.completion.importsDropping.PythonImportsDropper
import java.util.Random

private const val NEWLINE_AS_SUFFIX_PROBABILITY = 0.5

class PythonDropSuffixSplitProcessor(
    private var newlineAsSuffixProbability: Double = NEWLINE_AS_SUFFIX_PROBABILITY,
) : SplitProcessor {
    companion object {
        private val random: Random = Random()
    }

    override fun process(split: Split): Split {
        // nextDouble is in [0, 1), so with 0.5 about half of splits get "\n"; 1.0 always gives
        // "\n" and 0.0 never does.
        val suffix = if (random.nextDouble() >= newlineAsSuffixProbability) "" else "\n"
        val dropped = with(PythonImportsDropper) { split.dropExclusiveSuffixImports() }
        return dropped
            .copy(parts = Split.Parts(dropped.parts.prefix, dropped.parts.middle, suffix))
    }
}
