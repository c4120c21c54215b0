/*
 * Adapts a flow of path matches into a flow of bare paths, in source order. Nothing runs until
 * collect is called, and each call collects the source flow again.
 */
package ai.grazie.code.files.tool.search.glob

import ai.grazie.code.files.model.search.structure.StructureSearchProvider

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

public class GlobSearchToolExecuteInlinedMapClosure<Path>(
    private val flow: Flow<StructureSearchProvider.PathMatch<Path>>
) : Flow<Path> {
    override suspend fun collect(collector: FlowCollector<Path>) {
        // Maps each path match to its path
        flow.collect { value ->
            collector.emit(value.path)
        }
    }
}
