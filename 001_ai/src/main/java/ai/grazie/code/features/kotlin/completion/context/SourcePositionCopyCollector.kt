/*
 * Forwards each emitted source position downstream as a newly built SourcePosition with the same
 * path and offset.
 */
package ai.grazie.code.features.kotlin.completion.context

import ai.grazie.code.insight.model.SourcePosition
import kotlinx.coroutines.flow.FlowCollector

internal class SourcePositionCopyCollector<Path>(private val downstream: FlowCollector<SourcePosition<Path>>) : FlowCollector<SourcePosition<Path>> {
    override suspend fun emit(value: SourcePosition<Path>) = downstream.emit(SourcePosition(value.path, value.offset))
}
