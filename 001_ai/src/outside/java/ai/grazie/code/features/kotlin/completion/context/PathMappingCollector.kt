package ai.grazie.code.features.kotlin.completion.context

import ai.grazie.code.insight.model.SourcePosition
import kotlinx.coroutines.flow.FlowCollector

/**
 * Every value must be a SourcePosition; only its path is forwarded downstream.
 */
class PathMappingCollector<T>(private val collector: FlowCollector<Any?>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        collector.emit((value as SourcePosition).path)
    }
}
