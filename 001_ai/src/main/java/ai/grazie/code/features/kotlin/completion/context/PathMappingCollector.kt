/*
 * Adapts a path collector so it accepts source positions, forwarding only each position's path and
 * discarding the rest.
 */
package ai.grazie.code.features.kotlin.completion.context

import ai.grazie.code.insight.model.SourcePosition
import kotlinx.coroutines.flow.FlowCollector

class PathMappingCollector<Path>(private val collector: FlowCollector<Path>) : FlowCollector<SourcePosition<Path>> {
    override suspend fun emit(value: SourcePosition<Path>) {
        collector.emit(value.path)
    }
}
