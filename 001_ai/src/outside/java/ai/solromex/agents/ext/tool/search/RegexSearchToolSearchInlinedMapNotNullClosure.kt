package ai.solromex.agents.ext.tool.search

import ai.solromex.agents.ext.tool.file.model.FileSystemEntry
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A flow that maps the entries of an underlying flow to [FileSystemEntry.File] values,
 * skipping entries that map to nothing.
 *
 * @param sourceFlow The underlying flow whose entries are mapped.
 * @param tool The regex search tool ([RegexSearchTool]) used while mapping.
 * @param linesAroundSnippet The number of lines before and after the match to include in the snippet.
 */
public class RegexSearchToolSearchInlinedMapNotNullClosure(
    private val sourceFlow: Flow<RgLine>,
    private val tool: RegexSearchTool,
    private val linesAroundSnippet: Int
) : Flow<FileSystemEntry.File> {
    /**
     * Cold flow: each collect call starts a new collection of the source flow, so every collector
     * gets its own full pass over the entries.
     */
    override suspend fun collect(collector: FlowCollector<FileSystemEntry.File>) {
        // The per-entry mapping and the skipping of null results happen in the wrapping collector,
        // which forwards only non-null files downstream.
        sourceFlow.collect(RegexSearchToolSearchInlinedMapNotNullClosure1x2(collector, tool, linesAroundSnippet))
    }
}
