/*
 * Chains context collectors into one: each collector is asked for the same origin and offset in
 * list order, and all its contexts are emitted before the next one starts.
 */
package ai.grazie.code.features.common.completion.context.collector

import ai.grazie.code.features.common.completion.context.CollectedContext
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/**
 * The contexts of [collectors], one collector after another.
 */
class AggregatedContextCollector<Origin>(private val collectors: List<ContextCollector<Origin>>) : ContextCollector<Origin> {
    override suspend fun FlowCollector<CollectedContext<Origin>>.emitContexts(origin: Origin, offset: Int) {
        // An empty list emits nothing, and the collectors run one at a time, never concurrently.
        for (collector in collectors) emitAll(collector.contexts(origin, offset))
    }
}
