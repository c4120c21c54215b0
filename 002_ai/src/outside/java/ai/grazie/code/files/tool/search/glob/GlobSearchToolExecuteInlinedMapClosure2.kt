package ai.grazie.code.files.tool.search.glob

import ai.jetbrains.code.prompt.concepts.file.FileSystemEntry
import ai.solromex.agents.core.tools.fail

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

public class GlobSearchToolExecuteInlinedMapClosure2<Path>(
    private val flow: Flow<Path>,
    private val tool: GlobSearchTool<Path>
) : Flow<FileSystemEntry> {
    /**
     * The first path with no entry ends the whole collection with a failure, so entries already
     * emitted stay but later ones are never produced.
     */
    override suspend fun collect(collector: FlowCollector<FileSystemEntry>) {
        // Resolves each path to its file system entry, failing if it cannot be resolved
        flow.collect { value ->
            collector.emit(FileSystemEntry.of(value, tool.fs) ?: fail("Failed to get entry for path: $value"))
        }
    }
}
