/*
 * Forwards every emitted value except those equal to the given path, where != compares by equals.
 */
package ai.grazie.code.features.python.completion.context

import kotlinx.coroutines.flow.FlowCollector

class ResolvePathFilterCollector<T>(
    private val downstream: FlowCollector<T>,
    private val path: Any,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        if (value != path) downstream.emit(value)
    }
}
