/*
 * Adapts a flow collector so each path passed to emit reaches the downstream collector wrapped as
 * a ContextPath labelled "Imported".
 */
package ai.grazie.code.features.python.completion.context.path

import ai.grazie.code.features.common.completion.context.path.ContextPath
import kotlinx.coroutines.flow.FlowCollector

internal class ContextPathMappingCollector<Path>(private val downstream: FlowCollector<ContextPath<Path>>) : FlowCollector<Path> {
  override suspend fun emit(value: Path) {
    downstream.emit(ContextPath(value, "Imported"))
  }
}
