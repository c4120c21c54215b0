/*
 * Wraps a collector so that each raw value is parsed by ContinuousSSEEvent.parseV2 with the held
 * serializer and JSON, then forwarded.
 */
package ai.grazie.client.common.extensions

import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.parseV2
import ai.grazie.utils.json.JSON
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

class SuspendableClientExtensionsReceiveContinuousSSEV2InlinedMapClosure2x2<T>(
    private val collector: FlowCollector<Any?>,
    private val serializer: KSerializer<*>,
    private val json: JSON
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Values reach the collector in the order they arrive, and a value that is not a String
        // fails the cast.
        collector.emit(ContinuousSSEEvent.parseV2(value as String, serializer, json))
    }
}
