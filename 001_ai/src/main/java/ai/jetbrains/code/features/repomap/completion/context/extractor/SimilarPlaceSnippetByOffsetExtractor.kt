/*
 * Turns a path and an offset carried in a context path into one snippet of whole lines around that
 * offset. The document provider supplies the file text, which is split into line ranges. The line
 * holding the offset sets a window of lines, and the window's text and range are emitted as a
 * single collected context of the offset-snippet type.
 */
package ai.jetbrains.code.features.repomap.completion.context.extractor

import ai.grazie.code.features.common.completion.context.CodeSnippetKey
import ai.grazie.code.features.common.completion.context.CodeSnippetRangeKey
import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.ContextType
import ai.grazie.code.features.common.completion.context.FileContentKey
import ai.grazie.code.features.common.completion.context.OffsetKey
import ai.grazie.code.features.common.completion.context.extractor.FromPathContextExtractor
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.files.model.TextRange
import ai.grazie.code.files.model.lineRanges
import ai.grazie.code.files.model.textByPath
import ai.solromex.rag.base.files.DocumentProvider
import kotlinx.coroutines.flow.FlowCollector
import kotlin.math.max
import kotlin.math.min

/**
 * Extracts a code snippet around the offset stored in the context path.
 */
internal class SimilarPlaceSnippetByOffsetExtractor<Path>(
    private val configuration: Configuration,
    private val documentProvider: DocumentProvider<Path, *>,
) : FromPathContextExtractor<Path> {
    /** Numbers of lines to include before and after the offset line. */
    data class Configuration(
        val linesBeforeOffset: Int = DEFAULT_LINES_BEFORE_OFFSET,
        val linesAfterOffset: Int = DEFAULT_LINES_AFTER_OFFSET,
    ) {
        companion object {
            const val DEFAULT_LINES_BEFORE_OFFSET: Int = 8

            const val DEFAULT_LINES_AFTER_OFFSET: Int = 4
        }
    }

    override suspend fun FlowCollector<CollectedContext<Path>>.emitContextsFromPath(path: ContextPath<Path>) {
        val fileContent = documentProvider.textByPath(path.path) ?: return
        // Each range keeps its line break, so the lines joined into the snippet keep their
        // newlines.
        val lineRanges = fileContent.lineRanges(includeLineBreaks = true).toList()
        val offset = path[OffsetKey] ?: return
        val offsetLineIndex = lineRanges.indexOfFirst { offset in it }
        // An offset that falls in no line range emits nothing, as does a missing file or offset.
        if (offsetLineIndex == -1) return
        val startLine = max(0, offsetLineIndex - configuration.linesBeforeOffset)
        val endLine = min(lineRanges.size, offsetLineIndex + configuration.linesAfterOffset)
        // A linesAfterOffset of zero or less can leave the window empty, and then nothing is
        // emitted.
        if (startLine >= endLine) return
        val snippetRange = TextRange(lineRanges[startLine].start, lineRanges[endLine - 1].endExclusive)
        val snippet = snippetRange.substring(fileContent)
        // The whole file text is stored with the snippet and its range.
        emit(CollectedContext(path.path, snippet, path.origin, contextType).apply {
            put(FileContentKey, fileContent)
            put(CodeSnippetKey, snippet)
            put(CodeSnippetRangeKey, snippetRange)
        })
    }

    companion object {
        val contextType: ContextType = ContextType(
            groupId = "offset-snippet",
            name = "Code Snippet",
        )
    }
}
