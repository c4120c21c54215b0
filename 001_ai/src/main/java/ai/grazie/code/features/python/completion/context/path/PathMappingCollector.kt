/*
 * Takes each SourcePosition, passes only its path to the downstream collector and discards the
 * rest of the position.
 */
package ai.grazie.code.features.python.completion.context.path

import ai.grazie.code.insight.model.SourcePosition
import kotlinx.coroutines.flow.FlowCollector

internal class PathMappingCollector<Path>(private val downstream: FlowCollector<Path>) : FlowCollector<SourcePosition<Path>> {
  override suspend fun emit(value: SourcePosition<Path>) {
    downstream.emit(value.path)
  }
}
