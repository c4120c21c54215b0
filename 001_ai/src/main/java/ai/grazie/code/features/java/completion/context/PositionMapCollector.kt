/*
 * Re-emits each source position as a new SourcePosition built from its path and offset alone
 * before handing it on.
 */
package ai.grazie.code.features.java.completion.context

import ai.grazie.code.insight.model.SourcePosition
import kotlinx.coroutines.flow.FlowCollector

class PositionMapCollector<P>(
    private val collector: FlowCollector<SourcePosition<P>>
) : FlowCollector<SourcePosition<P>> {
    override suspend fun emit(value: SourcePosition<P>) = collector.emit(SourcePosition(value.path, value.offset))
}
