/*
 * Defines a Clikt subcommand named "split" that reads splitting options for one language, matches
 * the chosen strategy ids against the strategies listed for that language, packs everything into a
 * SplittingConfiguration and passes it to split. The strategy table is built when the command is
 * constructed, before parsing, because the strategy option takes its allowed choices and help tags
 * from it.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.features.common.cli.completion.splitting.SplittingConfiguration
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageSet
import com.github.ajalt.clikt.core.CliktCommand
import com.github.ajalt.clikt.parameters.options.check
import com.github.ajalt.clikt.parameters.options.default
import com.github.ajalt.clikt.parameters.options.multiple
import com.github.ajalt.clikt.parameters.options.option
import com.github.ajalt.clikt.parameters.options.required
import com.github.ajalt.clikt.parameters.types.boolean
import com.github.ajalt.clikt.parameters.types.choice
import com.github.ajalt.clikt.parameters.types.int
import com.github.ajalt.clikt.parameters.types.path
import java.nio.file.Path

public class SplitCommand(
    private val language: Language
) : CliktCommand(
    name = "split",
    help = "Run splitting"
) {
    private val inputDirectory by option("-i", "--input-directory", help = "Input directory")
        .path(mustExist = true, canBeFile = false).required()

    private val outputFile by option("-o", "--output-file", help = "Output file")
        .path(canBeDir = false).required()

    /**
     * Keyed by each strategy's id. getValue throws NoSuchElementException when splittingStrategies
     * has no entry for the language, so construction fails. If two strategies share an id, the
     * later one wins.
     */
    private val availableStrategies: Map<String, SplittingStrategy> =
        splittingStrategies.getValue(language).associateBy { strategy -> strategy.id }

    /**
     * Input is matched ignoring case and resolves to the declared key, so run can look it up with
     * getValue. The option may repeat, and an empty list means no -s was given.
     */
    private val strategy: List<String> by option(
        "-s", "--strategy",
        help = "Splitting strategy",
        helpTags = availableStrategies.mapValues { it.value.description }
    ).choice(*availableStrategies.keys.toTypedArray(), ignoreCase = true).multiple()

    private val splitsPerFile by option("-n", "--splits-per-file", help = "Number of splits per file")
        .int().default(10)

    /**
     * Has no default, so seed is null when the option is left out.
     */
    private val seed by option("-r", "--seed", help = "Random seed")
        .int()

    /**
     * The Int.MAX_VALUE default sets no practical limit. Zero or negative values are rejected at
     * parse time.
     */
    private val fileLimit by option("-l", "--file-limit", help = "Default file limit")
        .int().default(Int.MAX_VALUE).check("must be >= 1") { it >= 1 }

    private val fastForwardNewLines by option("-ff", "--fast-forward-new-lines", help = "Include trailing newlines to the middle")
        .boolean().default(false)

    override fun run() {
        // No strategy given on the command line means all available strategies
        val chosenStrategies = strategy.ifEmpty { availableStrategies.keys.toList() }.map { availableStrategies.getValue(it) }
        // Language.unknown widens the set to LanguageSet.Any. Any other language gives a set
        // holding only that language.
        val configuration = SplittingConfiguration(
            if (language == Language.unknown) LanguageSet.Any else LanguageSet.of(language),
            inputDirectory,
            outputFile,
            chosenStrategies,
            splitsPerFile,
            fileLimit,
            seed,
            fastForwardNewLines
        )

        split(language, configuration)
    }
}
