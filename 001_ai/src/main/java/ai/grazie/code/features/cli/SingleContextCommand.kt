/*
 * Reads one source file and a caret offset from the command line, and turns that file's text into
 * a single split at the caret. It writes the split to a temporary JSONL file and passes that file,
 * with the other options, to collectContexts. Clikt fills the delegated option properties before
 * it calls run, so run can read them directly. The strategy names offered come from
 * contextCollectionStrategies for the language given at construction.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.features.common.cli.completion.splitting.Split
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.writeSplits
import ai.grazie.code.files.model.Language
import com.github.ajalt.clikt.core.CliktCommand
import com.github.ajalt.clikt.parameters.options.check
import com.github.ajalt.clikt.parameters.options.default
import com.github.ajalt.clikt.parameters.options.option
import com.github.ajalt.clikt.parameters.options.required
import com.github.ajalt.clikt.parameters.types.boolean
import com.github.ajalt.clikt.parameters.types.choice
import com.github.ajalt.clikt.parameters.types.int
import com.github.ajalt.clikt.parameters.types.path
import java.nio.file.Files
import kotlin.io.path.readText
import kotlinx.coroutines.runBlocking

class SingleContextCommand(
  private val language: Language,
) : CliktCommand(help = "Collect context for the specified place", name = "single-context") {

  private val inputDirectory by option("-i", "--input-directory", help = "Input directory")
    .path(mustExist = true, canBeFile = false)
    .required()

  private val outputFile by option("-o", "--output-file", help = "Output file")
    .path(canBeDir = false)
    .required()

  /**
   * Built when the command is constructed, before any option is parsed. getValue throws if the map
   * has no entry for the language, and associateBy keeps the last strategy when two share a name.
   */
  private val availableStrategies = contextCollectionStrategies.getValue(language).associateBy { it.name }

  /**
   * Only the names in availableStrategies are accepted, and help output shows each strategy's
   * description beside its name through helpTags.
   */
  private val strategy by option(
    "-s",
    "--strategy",
    help = "Context collection strategy",
    helpTags = availableStrategies.mapValues { it.value.description },
  ).choice(*availableStrategies.keys.toTypedArray()).required()

  private val path by option("-p", "--path", help = "Absolute path to a file")
    .path(mustExist = true, canBeDir = false, mustBeReadable = true)
    .required()

  private val offset by option("-c", "--caret", help = "Caret offset")
    .int()
    .required()
    .check("must be >= 0") { it >= 0 }

  private val sortContext by option("-S", "--sort-context", help = "Sort contexts")
    .boolean().default(false)

  private val contentLengthLimit by option(
    "--content-length-limit",
    help = "Sum of contexts' content lengths will be less than the provided value. " +
           "Any negative value means no limit."
  ).int().default(-1)

  /**
   * Without --max-files, at most 10 files are allowed in the context.
   */
  private val filesNumberLimit by option("--max-files", help = "Max number of files in context")
    .int().default(10)

  /**
   * This option and --index-file are optional and stay null when absent; they are passed on to
   * collectContexts unchanged.
   */
  private val editorActivityMockDataDir by option("--editor-activity-dir", help = "Editor Activity mock data directory")
    .path(mustExist = true, canBeFile = false)

  private val prebuiltIndexFile by option("--index-file", help = "Prebuilt index to speed up context collection")
    .path(mustExist = true, canBeDir = false, mustBeReadable = true)

  /**
   * runBlocking keeps run from returning until the coroutine work inside it, including
   * collectContexts, has completed.
   */
  override fun run(): Unit = runBlocking {
    // The file is created in the default temporary directory, with a name that starts with "split"
    // and ends with "jsonl".
    val splitsFile = Files.createTempFile("split", "jsonl")
    val text = path.readText()
    // The caret offset is only checked to be non-negative; an offset past the end of the file
    // makes substring throw. Example: text "abcdef" with offset 2 gives prefix = "ab" and suffix = "cdef".
    val (prefix, suffix) = text.substring(0, offset) to text.substring(offset)
    // A single split is built from the caret: text before it goes into the prefix, text after it
    // into the suffix, and the middle part is left empty.
    val splits = arrayOf(
      Split(
        path = path,
        type = SplittingStrategy.Unknown.id,
        endType = SplittingEndStrategy.Immediate,
        parts = Split.Parts(prefix = prefix, middle = "", suffix = suffix),
      )
    )

    // The split is written first, so the file already holds it when collectContexts receives the
    // file.
    writeSplits(inputDirectory, splitsFile, splits.asSequence())

    collectContexts(
      language,
      inputDirectory,
      outputFile,
      strategy,
      splitsFile,
      sortContext,
      contentLengthLimit,
      filesNumberLimit,
      editorActivityMockDataDir,
      prebuiltIndexFile,
      emptyMap()
    )
  }
}
