/*
 * Wraps every path it receives into a ContextPath labelled "Package" and forwards it downstream,
 * one for one.
 */
package ai.grazie.code.features.kotlin.completion.context.path

import ai.grazie.code.features.common.completion.context.path.ContextPath
import kotlinx.coroutines.flow.FlowCollector

internal class ContextPathCollector<Path>(private val downstream: FlowCollector<ContextPath<Path>>) : FlowCollector<Path> {
    override suspend fun emit(value: Path) = downstream.emit(ContextPath(value, "Package"))
}
