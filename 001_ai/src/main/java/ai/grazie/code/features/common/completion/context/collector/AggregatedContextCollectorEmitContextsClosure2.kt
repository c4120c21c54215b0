/*
 * Binds one origin and offset so any ContextCollector can be mapped to its context flow for them.
 */
package ai.grazie.code.features.common.completion.context.collector

import ai.grazie.code.features.common.completion.context.CollectedContext

import kotlinx.coroutines.flow.Flow

internal class AggregatedContextCollectorEmitContextsClosure2(
  val origin: Any?,
  val offset: Int,
) : suspend (ContextCollector<Any?>) -> Flow<CollectedContext<Any?>> {
  override suspend fun invoke(collector: ContextCollector<Any?>): Flow<CollectedContext<Any?>> {
    // The flow is cold; emitContexts runs only when the returned flow is collected.
    return collector.contexts(origin, offset)
  }
}
