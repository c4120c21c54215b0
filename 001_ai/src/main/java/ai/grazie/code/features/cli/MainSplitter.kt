/*
 * Builds the table of splitting strategies per language and sends split requests to the splitter
 * for a language, either for a whole input directory or for one file. getSplittingStrategies is
 * also the list of supported languages: both split functions check it after the dedicated Python,
 * Jupyter, Kotlin and Java branches. The fallback IndentBasedSplitter therefore handles every
 * registered language without its own splitter. Directory mode writes its results through
 * writeSplits, while per-file mode returns JSON strings lazily to the caller.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.features.common.cli.completion.splitting.SplittingConfiguration
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.TextSplitter
import ai.grazie.code.features.common.cli.completion.splitting.writeSplits
import ai.grazie.code.features.common.cli.completion.splitting.toJsonString
import ai.grazie.code.features.java.cli.completion.splitting.JavaSplitter
import ai.grazie.code.features.java.cli.completion.splitting.javaSplittingStrategies
import ai.grazie.code.features.jupyter.completion.samples.JupyterCellSplitter
import ai.grazie.code.features.jupyter.completion.samples.JupyterNotebookProcessing
import ai.grazie.code.features.jupyter.completion.samples.jupyterSplittingStrategies
import ai.grazie.code.features.kotlin.cli.completion.splitting.KotlinSplitter
import ai.grazie.code.features.kotlin.cli.completion.splitting.kotlinSplittingStrategies
import ai.grazie.code.features.python.cli.completion.splitting.PythonGrammarBasedSplitter
import ai.grazie.code.features.python.cli.completion.splitting.pythonSplittingStrategies
import ai.grazie.code.files.model.Language

import java.nio.file.Path

typealias SplittingStrategies = Map<Language, Set<SplittingStrategy>>

/**
 * The table is rebuilt on every call, and both split functions call it again each time they reach
 * their fallback check.
 */
fun getSplittingStrategies(): SplittingStrategies {
    val languageDependent: Map<Language, Set<SplittingStrategy>> = mapOf(
        Language.java to javaSplittingStrategies(),
        Language.jupyter to jupyterSplittingStrategies(),
        Language.kotlin to kotlinSplittingStrategies(),
        Language.kotlinScript to kotlinSplittingStrategies(),
        Language.python to pythonSplittingStrategies(),
    )
    // Every registered language not in the dedicated map gets indentBasedSplittingStrategies(), so
    // the filter keeps the two key sets disjoint.
    val languageIndependent: Map<Language, Set<SplittingStrategy>> =
            Language.registeredLanguages()
            .filter { it !in languageDependent.keys }
            .associateWith { indentBasedSplittingStrategies() }

    // Because the keys are disjoint, plus never replaces an entry. Sorting by name gives callers a
    // stable alphabetical order, for example java before kotlin before python.
    return languageDependent.plus(languageIndependent).toSortedMap(compareBy { it.name })
}

/**
 * Python, Kotlin, Kotlin script, Java and the fallback all use the same steps: split the whole
 * input directory, then hand the result to writeSplits. Jupyter is the only case that drives its
 * splitter by hand.
 */
fun split(language: Language, configuration: SplittingConfiguration) {
    if (language == Language.python) {
        val splitter = PythonGrammarBasedSplitter()
        splitter.splitDirectory(configuration).writeSplits(configuration)
    } else if (language == Language.jupyter) {
        // Jupyter builds a new splitter for each configured strategy and runs a full split with
        // it. Each run gets the same input directory, output file, seed and limits, and only the
        // strategy differs.
        configuration.strategies.forEach {
            val splitter = JupyterCellSplitter(
                { file -> JupyterNotebookProcessing.processNotebook(file) },
                configuration.randomLineStrategyIntervalMax
            )

            splitter.split(
                configuration.inputDirectory,
                configuration.outputFile,
                it,
                configuration.splitsPerFile,
                configuration.seed,
                configuration.fileLimit,
                configuration.fastForwardNewlines
            )
        }
    } else if (language == Language.kotlin) {
        KotlinSplitter.splitDirectory(configuration).writeSplits(configuration)
    } else if (language == Language.kotlinScript) {
        KotlinSplitter.splitDirectory(configuration).writeSplits(configuration)
    } else if (language == Language.java) {
        JavaSplitter.splitDirectory(configuration).writeSplits(configuration)
    } else if (language in getSplittingStrategies().keys) {
        IndentBasedSplitter.splitDirectory(configuration).writeSplits(configuration)
    } else {
        throw IllegalArgumentException("Unsupported language (${language.name}) in split command")
    }
}

/**
 * The per-file variant of the dispatch above returns one JSON string per split. It is lazy, so
 * nothing is serialized until the caller iterates the sequence.
 */
fun split(
    language: Language,
    root: Path,
    file: Path,
    configuration: SplittingConfiguration.File
): Sequence<String> {
    val splitter: TextSplitter = when {
        language == Language.python -> PythonGrammarBasedSplitter()
        language == Language.kotlin -> KotlinSplitter
        language == Language.kotlinScript -> KotlinSplitter
        language == Language.java -> JavaSplitter
        // Jupyter is recognised but refused here, with an IllegalStateException from error(). An
        // unsupported language gets an IllegalArgumentException instead.
        language == Language.jupyter -> error("Jupyter splitter doesn't support per-file mode")
        language in getSplittingStrategies().keys -> IndentBasedSplitter
        else -> throw IllegalArgumentException("Unsupported language (${language.name}) in split command")
    }
    // Each split is serialized against root, which presumably makes file paths relative to it, and
    // is tagged with the language.
    return splitter.splitFile(file, configuration).asSequence().map { it.toJsonString(root, language) }
}
