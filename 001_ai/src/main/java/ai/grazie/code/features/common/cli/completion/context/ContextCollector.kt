/*
 * Reads split records from a file with one JSON object per line and resolves each against a
 * directory. For each split it gathers context files through the strategy and turns the result
 * into a JSON string. Callers get these strings as a lazy sequence or as lines written to an
 * output file. While context is gathered, the split's file on disk briefly holds only prefix plus
 * suffix, and its original text is written back afterwards.
 */
package ai.grazie.code.features.common.cli.completion.context

import ai.grazie.code.features.common.cli.completion.splitting.Split
import ai.grazie.code.features.common.cli.completion.splitting.SplitJson
import ai.grazie.code.features.common.cli.completion.splitting.toInternalObject
import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.contexts
import ai.grazie.code.files.model.Language
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.serialization.json.Json
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.absolutePathString
import kotlin.io.path.bufferedWriter
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlin.time.Duration
import kotlin.time.measureTimedValue

class ContextCollector(
    val language: Language,
    private val feature: LegacyContextCollectionStrategy<Path>
) {

    /**
     * Each JSON string is written in UTF-8 with a trailing newline, and the writer is closed once
     * the sequence is used up.
     */
    fun collectContexts(
        directory: Path,
        splits: Path,
        output: Path,
        sortContext: Boolean,
        contentLengthLimit: Int = -1,
        filesNumberLimit: Int = 10
    ) = output.bufferedWriter(Charsets.UTF_8).use { writer ->
        val contexts = collectContexts(directory, splits, sortContext, contentLengthLimit, filesNumberLimit)
        contexts.forEach {
            writer.append(it).append('\n')
        }
    }

    fun collectContexts(
        directory: Path,
        splits: Path,
        sortContext: Boolean,
        contentLengthLimit: Int = -1,
        filesNumberLimit: Int = 10
    ) = sequence {
        // Nothing is read until the sequence is iterated. The reader stays open until iteration
        // finishes, and each new iteration reads the splits file again.
        Files.newBufferedReader(splits, Charsets.UTF_8).use { reader ->
            val splitLines = reader.lineSequence()
            val result = splitLines
                .map { Json.decodeFromString<SplitJson>(it) }
                .map { it.toInternalObject(directory) }
                .map { split ->
                    println("Collecting context for ${split.path.absolutePathString()}")

                    // A failing split is logged and written with empty context and
                    // failed set, so one bad file does not stop the run.
                    runCatching {
                        val collectedContexts = measureTimedValue {
                            val allContexts = collectSplitContext(split, filesNumberLimit)
                            // The check throws inside runCatching, so a leaked original file marks
                            // only this split as failed.
                            check(allContexts.none { it.path == split.path }) {
                                "Original file should not leak to context"
                            }
                            // Sorting by path keeps the context order the same from run to run.
                            if (sortContext) allContexts.sortedBy { it.path } else allContexts
                        }
                        SplitAndContext(split, collectedContexts.value, collectedContexts.duration)
                    }.onFailure {
                        System.err.println("Failed to collect context for ${split.path.absolutePathString()}: $it")
                    }.getOrElse {
                        SplitAndContext(split, emptyList(), Duration.ZERO, failed = true)
                    }
                }
                .map { it.toJsonString(directory, language, contentLengthLimit) }
            yieldAll(result)
        }
    }

    /**
     * Splits are handled one at a time, because each one rewrites a real file on disk and restores
     * it before the next begins.
     */
    fun collectSplitContext(split: Split, filesNumberLimit: Int = 10): List<CollectedContext<Path>> {
        val exposed = split.path
        val content = exposed.readText()
        // With prefix "ab" and suffix "cd", the file holds "abcd" and the caret is 2, exactly
        // where the removed middle was.
        exposed.writeText(split.parts.prefix + split.parts.suffix)
        try {
            // Collection stops after filesNumberLimit contexts, and runBlocking holds the calling
            // thread until it ends.
            return runBlocking { feature.contexts(exposed, caret = split.parts.prefix.length).take(filesNumberLimit).toList() }
        } finally {
            // The original text is restored in finally, so it comes back even when collection
            // throws.
            exposed.writeText(content)
        }
    }
}
