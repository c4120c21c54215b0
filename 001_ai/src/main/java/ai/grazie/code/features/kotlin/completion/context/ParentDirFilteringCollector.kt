/*
 * Forwards each value to the wrapped collector unless it equals parentDir, which is skipped
 * without emitting.
 */
package ai.grazie.code.features.kotlin.completion.context

import kotlinx.coroutines.flow.FlowCollector

class ParentDirFilteringCollector<T>(
    private val collector: FlowCollector<T>,
    private val parentDir: Any?,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        if (value == parentDir) return
        collector.emit(value)
    }
}
