/*
 * Defines a Clikt subcommand named "context" for one fixed language. It parses the command-line
 * options and passes them unchanged to collectContexts, blocking until that call finishes. The
 * --strategy choices come from the strategies registered for that language in
 * contextCollectionStrategies, keyed by their names. Clikt validates every option, including path
 * existence and readability, before run is called.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.files.model.Language
import com.github.ajalt.clikt.core.CliktCommand
import com.github.ajalt.clikt.parameters.options.default
import com.github.ajalt.clikt.parameters.options.option
import com.github.ajalt.clikt.parameters.options.required
import com.github.ajalt.clikt.parameters.types.boolean
import com.github.ajalt.clikt.parameters.types.choice
import com.github.ajalt.clikt.parameters.types.int
import com.github.ajalt.clikt.parameters.types.path
import kotlinx.coroutines.runBlocking
import java.nio.file.Path

internal class ContextCommand(private val language: Language) : CliktCommand(
    help = "Collect contexts",
    name = "context"
) {
    /**
     * getValue throws NoSuchElementException if contextCollectionStrategies has no entry for the
     * language, so such a command cannot be built. If two strategies share a name, associateBy
     * keeps the last one.
     */
    private val availableStrategies: Map<String, LegacyContextCollectionStrategy<Path>> = contextCollectionStrategies
        .getValue(language)
        .associateBy { it.name }

    private val inputDirectory: Path by option("-i", "--input-directory", help = "Input directory")
        .path(mustExist = true, canBeFile = false)
        .required()
    private val outputFile: Path by option("-o", "--output-file", help = "Output file")
        .path(canBeDir = false)
        .required()
    /**
     * choice accepts only the map's keys, so Clikt rejects an unknown strategy name as a usage
     * error before run. The help tags show each strategy's description.
     */
    private val strategy: String by option("-s", "--strategy", help = "Context collection strategy", helpTags = availableStrategies.mapValues { (_, strategies) -> strategies.description })
        .choice(*availableStrategies.keys.toTypedArray())
        .required()
    private val splitsFile: Path by option("-f", "--splits-file", help = "File with splits")
        .path(mustExist = true, canBeFile = true, canBeDir = false, mustBeReadable = true)
        .required()
    private val sortContext: Boolean by option("-S", "--sort-context", help = "Sort contexts")
        .boolean()
        .default(false)
    /**
     * When the option is absent, the default -1 is passed on unchanged.
     */
    private val contentLengthLimit: Int by option(
        "--content-length-limit",
        help = "Sum of contexts' content lengths will be less than the provided value. Any negative value means no limit."
    )
        .int()
        .default(-1)
    /**
     * Without --max-files the limit is 10. Zero and negative values are not checked here.
     */
    private val filesNumberLimit: Int by option("--max-files", help = "Max number of files in context")
        .int()
        .default(10)
    /**
     * This option and --index-file are optional. Each stays null when absent, and the null is
     * passed on as is.
     */
    private val editorActivityMockDataDir: Path? by option("--editor-activity-dir", help = "Editor Activity mock data directory")
        .path(mustExist = true, canBeFile = false)
    private val prebuiltIndexFile: Path? by option("--index-file", help = "Prebuilt index to speed up context collection")
        .path(mustExist = true, canBeFile = true, canBeDir = false, mustBeReadable = true)

    /**
     * runBlocking holds the calling thread until the suspending collectContexts call completes, so
     * the command ends only after collection is done.
     */
    override fun run(): Unit = runBlocking {
        // No strategy configurations are supplied from this command, so the chosen strategy runs
        // with its defaults.
        collectContexts(
            language = language,
            inputDirectory = inputDirectory,
            outputFile = outputFile,
            strategyName = strategy,
            splitsFile = splitsFile,
            sortContext = sortContext,
            contentLengthLimit = contentLengthLimit,
            filesNumberLimit = filesNumberLimit,
            editorActivityMockDataDir = editorActivityMockDataDir,
            prebuiltIndex = prebuiltIndexFile,
            configurations = emptyMap()
        )
    }
}
