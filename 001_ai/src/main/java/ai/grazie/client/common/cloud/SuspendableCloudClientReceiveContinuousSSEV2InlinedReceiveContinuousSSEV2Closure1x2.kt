/*
 * Works like the non-V2 adapter except that each value goes through parseV2, so the collector
 * receives one event per incoming value, in arrival order.
 */
package ai.grazie.client.common.cloud

import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.parseV2
import ai.grazie.utils.json.JSON

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

/** Parses lines of the SSE response into 'ContinuousSSEEvent' events using the V2 format */
public class SuspendableCloudClientReceiveContinuousSSEV2InlinedReceiveContinuousSSEV2Closure1x2<T>(
    private val collector: FlowCollector<ContinuousSSEEvent>,
    private val serializer: KSerializer<*>,
    private val json: JSON
): FlowCollector<T> {
    /**
     * The unchecked cast means T must be String at runtime; any other value throws
     * ClassCastException before parseV2 runs.
     */
    override suspend fun emit(value: T) = collector.emit(
        ContinuousSSEEvent.parseV2(
            value as String,
            serializer,
            json
        )
    )
}
