/*
 * A lazy filtered flow: collecting it collects upstream through TraverseAllFilesUnderCollector, so
 * only values the filter does not hide reach the caller.
 */
package ai.grazie.code.files.model

import ai.solromex.rag.base.files.FileSystemProvider
import ai.solromex.rag.base.files.filter.TraversalFilter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits only the upstream values that [filter] does not hide.
 */
public class UtilsTraverseAllFilesUnderInvokeSuspendInlinedFilterClosure2x1<T : Any>(
    private val upstream: Flow<T>,
    private val filter: TraversalFilter<T>,
    private val fs: FileSystemProvider.ReadOnly<T>,
) : Flow<T> {
    override suspend fun collect(collector: FlowCollector<T>) {
        // Every collect call wraps the caller's collector anew and collects upstream again.
        upstream.collect(TraverseAllFilesUnderCollector(collector, filter, fs))
    }
}
