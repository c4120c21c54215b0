/*
 * Wraps each emitted value in a SourcePosition paired with 0, then passes it to the downstream
 * collector.
 */
package ai.grazie.code.features.python.completion.context

import ai.grazie.code.insight.model.SourcePosition

import kotlinx.coroutines.flow.FlowCollector

class ResolvePositionMapCollector<T>(
    private val downstream: FlowCollector<SourcePosition<T>>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        downstream.emit(SourcePosition(value, 0))
    }
}
