/*
 * Picks source files to split, and reads and writes splits as JSON Lines, with one JSON object per
 * line. File selection walks the input directory and keeps files whose detected language is in the
 * set. It then shuffles the kept files and caps their number. Reading and writing both resolve
 * split paths against the input directory, so both sides must use the same root.
 */
package ai.grazie.code.features.common.cli.completion.splitting

import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageSet
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import java.nio.file.Path
import kotlin.io.path.bufferedReader
import kotlin.io.path.walk
import kotlin.random.Random

fun selectFilesForSplitting(configuration: SplittingConfiguration): Sequence<Path> {
    return selectFilesForSplitting(configuration.inputDirectory, configuration.languageSet, configuration.fileLimit, configuration.random)
}

fun selectFilesForSplitting(inputDirectory: Path, language: Language, fileLimit: Int, random: Random): Sequence<Path> {
    return selectFilesForSplitting(inputDirectory, LanguageSet.of(language), fileLimit, random)
}

private fun selectFilesForSplitting(
    inputDirectory: Path,
    languageSet: LanguageSet,
    fileLimit: Int,
    random: Random,
): Sequence<Path> {
    return inputDirectory.walk()
        .filter { runBlocking { languageSet.contains(JVMLanguageProvider.language(it) ?: Language.unknown) } }
        .toList()
        .sorted()
        .shuffled(random)
        .take(fileLimit)
        .asSequence()
}

fun readSplits(inputDirectory: Path, inputFile: Path): List<Split> {
    // toList runs inside useLines because the reader closes when useLines returns. A malformed or
    // blank line throws.
    return inputFile.bufferedReader().useLines { lines ->
        lines
            .map { line -> Json.decodeFromString(SplitJson.serializer(), line).toInternalObject(inputDirectory) }
            .toList()
    }
}

fun Sequence<Split>.writeSplits(configuration: SplittingConfiguration) {
    writeSplits(configuration.inputDirectory, configuration.outputFile, this)
}

fun writeSplits(inputDirectory: Path, outputFile: Path, splits: Sequence<Split>, language: Language? = null) {
    outputFile.toFile().apply { parentFile?.mkdirs() }.bufferedWriter().use { writer ->
        splits.forEach { split ->
            val effectiveLanguage = language ?: runBlocking { JVMLanguageProvider.language(split.path) } ?: Language.unknown
            writer
                .append(split.toJsonString(inputDirectory, effectiveLanguage))
                .append('\n')
        }
    }
}
