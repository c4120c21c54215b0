/*
 * Forwards only values whose file-system size is strictly below the configured fileSizeLimit, so a
 * file exactly at the limit is dropped.
 */
package ai.grazie.code.features.python.completion.context

import kotlinx.coroutines.flow.FlowCollector

class ResolveSizeFilterCollector<T>(
    private val downstream: FlowCollector<T>,
    private val resolver: PythonImportsResolver,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        if (resolver.fs.size(value) < resolver.configuration.fileSizeLimit) {
            downstream.emit(value)
        }
    }
}
