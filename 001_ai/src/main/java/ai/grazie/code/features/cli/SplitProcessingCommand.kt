/*
 * Defines the process-splits command, which applies one language-specific processing strategy to
 * the split files in an input directory and saves the results to an output directory. Clikt parses
 * and validates every option before run() executes. run() then resolves the chosen strategy id to
 * its object and passes it, with the fraction and seed, to processSplits.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.features.common.cli.completion.splitting.processing.SplitProcessingStrategy
import ai.grazie.code.files.model.Language
import com.github.ajalt.clikt.core.CliktCommand
import com.github.ajalt.clikt.parameters.options.default
import com.github.ajalt.clikt.parameters.options.option
import com.github.ajalt.clikt.parameters.options.required
import com.github.ajalt.clikt.parameters.options.validate
import com.github.ajalt.clikt.parameters.types.choice
import com.github.ajalt.clikt.parameters.types.double
import com.github.ajalt.clikt.parameters.types.int
import com.github.ajalt.clikt.parameters.types.path
import java.nio.file.Path

class SplitProcessingCommand(private val language: Language) : CliktCommand(
    name = "process-splits",
    help = "Process splits",
) {
    private val inputDirectory: Path by option(
        "-i", "--input-directory",
        help = "Input directory with split files",
    ).path(mustExist = true, canBeFile = false).required()

    private val outputDirectory: Path by option(
        "-o", "--output-directory",
        help = "Directory to save processed files",
    ).path(canBeFile = false).required()

    /**
     * This map is built when the command is constructed, so getValue throws as soon as the
     * language has no entry in splitProcessingStrategies. Its keys are the strategies' ids.
     */
    private val availableStrategies: Map<String, SplitProcessingStrategy> =
        splitProcessingStrategies.getValue(language).keys.associateBy { it.id }
    /**
     * Only ids from availableStrategies are accepted, matched without regard to case. Each id's
     * description is shown as a help tag.
     */
    private val strategyName by option(
        "-s", "--strategy",
        help = "Processing strategy",
        helpTags = availableStrategies.mapValues { it.value.description },
    ).choice(*availableStrategies.keys.toTypedArray(), ignoreCase = true).required()

    private val fraction by option(
        "-f", "--fraction",
        help = "Fraction of splits for processing",
    ).double().default(1.0).validate {
        // The bounds are inclusive, so 0.0 and 1.0 pass but a value such as 1.2 stops parsing with
        // this message.
        if (it !in 0.0..1.0) fail("must be between 0.0 and 1.0")
    }

    private val seed by option(
        "-r", "--seed",
        help = "Random seed",
    ).int().default(0)

    override fun run() {
        // The option only accepts keys of this map, so this lookup normally succeeds. If it
        // misses, the command returns without processing anything.
        val strategy = availableStrategies[strategyName] ?: return
        processSplits(language, inputDirectory, outputDirectory, strategy, fraction, seed)
    }
}
