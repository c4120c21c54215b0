/*
 * Forwards each value downstream except those equal to the given path by equals.
 */
package ai.grazie.code.features.kotlin.completion.context

import kotlinx.coroutines.flow.FlowCollector

public class PathEqualityFilterCollector<T>(
    private val downstream: FlowCollector<T>,
    private val path: Any?,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        if (value != path) downstream.emit(value)
    }
}
