/*
 * Turns a flow of content matches into a flow of file entries holding excerpts: for each match it
 * reads the whole file through the tool's file system, cuts one excerpt per matched range, and
 * emits an entry only if there is an excerpt and File.of returns non-null.
 */
package ai.grazie.code.files.tool.search.regex

import ai.grazie.code.files.model.search.content.ContentMatch
import ai.grazie.code.files.tool.utils.excerpt
import ai.jetbrains.code.prompt.concepts.file.FileSystemEntry
import ai.solromex.rag.base.files.readText

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

public class RegexSearchToolSearchInlinedMapNotNullClosure<Path>(
    private val flow: Flow<ContentMatch<Path>>,
    private val tool: RegexSearchTool<Path>,
    private val linesAroundSnippet: Int
) : Flow<FileSystemEntry.File> {
    override suspend fun collect(collector: FlowCollector<FileSystemEntry.File>) {
        flow.collect { value ->
            val content = tool.fs.readText(value.file)

            // The same linesAroundSnippet value is given for both side arguments of excerpt.
            val snippets = value.matches.map { range ->
                content.excerpt(range, linesAroundSnippet, linesAroundSnippet)
            }

            // Matches without snippets and files that cannot be resolved are skipped
            val file = if (snippets.isEmpty()) {
                null
            } else {
                FileSystemEntry.File.of(value.file, FileSystemEntry.File.Content.Excerpt(snippets), tool.fs)
            }
            if (file != null) {
                collector.emit(file)
            }
        }
    }
}
