/*
 * Wraps a downstream collector and forwards each emitted value unless the traversal filter hides
 * it.
 */
package ai.grazie.code.files.model

import ai.solromex.rag.base.files.FileSystemProvider
import ai.solromex.rag.base.files.filter.TraversalFilter
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes on only the values that [filter] does not hide.
 */
public class TraverseAllFilesUnderCollector<in T>(
    private val downstream: FlowCollector<T>,
    private val filter: TraversalFilter<T>,
    private val fs: FileSystemProvider.ReadOnly<T>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Hidden values are simply dropped; the filter is handed fs for each check.
        if (!filter.hide(value, fs)) {
            downstream.emit(value)
        }
    }
}
