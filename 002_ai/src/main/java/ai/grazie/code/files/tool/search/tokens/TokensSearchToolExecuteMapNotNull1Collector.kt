/*
 * Adapts each structure-search path match into a file-system entry for the downstream collector.
 */
package ai.grazie.code.files.tool.search.tokens

import ai.grazie.code.files.model.search.structure.StructureSearchProvider
import ai.jetbrains.code.prompt.concepts.file.FileSystemEntry
import kotlinx.coroutines.flow.FlowCollector

class TokensSearchToolExecuteMapNotNull1Collector<Path>(
    private val collector: FlowCollector<FileSystemEntry>,
    private val tool: TokensSearchTool<Path>
) : FlowCollector<StructureSearchProvider.PathMatch<Path>> {
    /**
     * When FileSystemEntry.of returns null for a path, that match is skipped and nothing is
     * emitted.
     */
    override suspend fun emit(value: StructureSearchProvider.PathMatch<Path>) {
        FileSystemEntry.of(value.path, tool.fs)
            ?.also { collector.emit(it) }
    }
}
