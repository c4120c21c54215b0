/*
 * Passes each value on to the wrapped collector, silently dropping any that equals fileAddress.
 */
package ai.grazie.code.features.kotlin.completion.context

import kotlinx.coroutines.flow.FlowCollector

class FileAddressFilteringCollector<T>(
    private val collector: FlowCollector<T>,
    private val fileAddress: Any?,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Uses equals, so a null fileAddress drops null values.
        if (value == fileAddress) return
        collector.emit(value)
    }
}
