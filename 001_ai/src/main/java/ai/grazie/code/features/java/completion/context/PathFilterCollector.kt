/*
 * Drops source positions located in the given path and forwards every other one, so definitions
 * inside the requesting file are excluded.
 */
package ai.grazie.code.features.java.completion.context

import ai.grazie.code.insight.model.SourcePosition
import kotlinx.coroutines.flow.FlowCollector

class PathFilterCollector<P>(
    private val collector: FlowCollector<SourcePosition<P>>,
    private val path: P
) : FlowCollector<SourcePosition<P>> {
    override suspend fun emit(value: SourcePosition<P>) {
        if (value.path != path) collector.emit(value)
    }
}
