/*
 * Turns a flow of structure-search path matches into file-system entries by handing each match to
 * the first map-not-null collector.
 */
package ai.grazie.code.files.tool.search.tokens

import ai.grazie.code.files.model.search.structure.StructureSearchProvider
import ai.jetbrains.code.prompt.concepts.file.FileSystemEntry
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TokensSearchToolExecuteInlinedMapNotNullClosure<Path>(
    private val upstream: Flow<StructureSearchProvider.PathMatch<Path>>,
    private val tool: TokensSearchTool<Path>
) : Flow<FileSystemEntry> {
    /**
     * Each collect call starts a fresh collection of the upstream flow.
     */
    override suspend fun collect(collector: FlowCollector<FileSystemEntry>) {
        upstream.collect(TokensSearchToolExecuteMapNotNull1Collector(collector, tool))
    }
}
