package ai.grazie.code.files.tool.search.tokens

import ai.grazie.code.files.model.search.structure.StructureSearchProvider
import ai.jetbrains.code.prompt.concepts.file.FileSystemEntry
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes on each path match as a file system entry; a path that FileSystemEntry.of maps to null is
 * dropped without emitting.
 */
class TokensSearchToolExecuteMapNotNull1Collector<T>(
    private val collector: FlowCollector<FileSystemEntry>,
    private val tool: TokensSearchTool
) : FlowCollector<StructureSearchProvider.PathMatch> {
    override suspend fun emit(value: StructureSearchProvider.PathMatch) {
        FileSystemEntry.of(value.path, tool.fs)
            ?.also { collector.emit(it) }
    }
}
