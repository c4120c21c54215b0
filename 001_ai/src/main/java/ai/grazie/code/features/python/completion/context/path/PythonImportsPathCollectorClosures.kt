package ai.grazie.code.features.python.completion.context.path

import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.insight.model.SourcePosition
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** The files of the resolved positions of [upstream]. */
internal class PythonImportsPathCollectorEmitPathsInlinedMapClosure<Path>(
    private val upstream: Flow<SourcePosition<Path>>,
) : Flow<Path> {
    /**
     * Only each position's file is passed on; offsets are dropped.
     */
    override suspend fun collect(collector: FlowCollector<Path>) = upstream.collect(PathMappingCollector(collector))
}

/** The Python files of [upstream], by the language provider of [owner]. */
internal class PythonImportsPathCollectorEmitPathsInlinedFilterClosure<Path>(
    private val upstream: Flow<Path>,
    private val owner: PythonImportsPathCollector<Path>,
) : Flow<Path> {
    /**
     * Files that are not Python are dropped here, before any context path is made.
     */
    override suspend fun collect(collector: FlowCollector<Path>) = upstream.collect(LanguageFilterCollector(collector, owner))
}

/** The paths of [upstream] as "Imported" context paths. */
internal class PythonImportsPathCollectorEmitPathsInlinedMapClosure2<Path>(
    private val upstream: Flow<Path>,
) : Flow<ContextPath<Path>> {
    /**
     * Each remaining path becomes one context path, in upstream order.
     */
    override suspend fun collect(collector: FlowCollector<ContextPath<Path>>) = upstream.collect(ContextPathMappingCollector(collector))
}
