/*
 * Adapts a collector of source positions to accept bare paths by wrapping each path in a
 * SourcePosition with 0 as its second argument.
 */
package ai.grazie.code.features.kotlin.completion.context

import ai.grazie.code.insight.model.SourcePosition
import kotlinx.coroutines.flow.FlowCollector

class SourcePositionCollector<Path>(
    private val collector: FlowCollector<SourcePosition<Path>>
) : FlowCollector<Path> {
    override suspend fun emit(value: Path) {
        val sourcePosition = SourcePosition(value, 0)
        collector.emit(sourcePosition)
    }
}
