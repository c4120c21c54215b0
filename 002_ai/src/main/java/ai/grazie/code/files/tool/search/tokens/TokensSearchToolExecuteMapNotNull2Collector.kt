/*
 * Builds an excerpt-only file entry from one content match. It checks metadata, reads the file,
 * cuts excerpts around the kept matches and emits the entry only when some excerpt survives.
 */
package ai.grazie.code.files.tool.search.tokens

import ai.grazie.code.files.model.search.content.ContentMatch
import ai.jetbrains.code.prompt.concepts.file.FileSystemEntry
import ai.solromex.agents.core.tools.validateNotNull
import ai.solromex.rag.base.files.readText
import ai.grazie.code.files.tool.utils.excerpt
import kotlinx.coroutines.flow.FlowCollector

class TokensSearchToolExecuteMapNotNull2Collector<Path>(
    private val collector: FlowCollector<FileSystemEntry.File>,
    private val tool: TokensSearchTool<Path>,
    private val args: TokensSearchTool.Args,
    private val linesAroundSnippet: Int
) : FlowCollector<ContentMatch<Path>> {
    override suspend fun emit(value: ContentMatch<Path>) {
        // Fails when the file has no metadata; the value itself is not used further
        val metadata = validateNotNull(
            tool.fs.metadata(value.file),
            { "Failed to get metadata for path: ${value.file}" }
        )

        // The document is read once and reused for every excerpt in this file.
        val document = tool.fs.readText(value.file)
        // Multiline matches are dropped unless multi_line is set. The length check is strict: with
        // a max_snippet_size of 500, a 499-character excerpt stays and a 500-character one is
        // dropped.
        val excerpts = value.matches
            .filter { !it.isMultiline || args.multi_line }
            .map { document.excerpt(it, linesAroundSnippet, linesAroundSnippet) }
            .filter { it.text.length < args.max_snippet_size }

        // A file with no surviving excerpts yields no entry rather than an empty one.
        if (excerpts.isEmpty()) return
        FileSystemEntry.File.of(
            value.file,
            FileSystemEntry.File.Content.Excerpt(excerpts),
            tool.fs
        )?.also { collector.emit(it) }
    }
}
