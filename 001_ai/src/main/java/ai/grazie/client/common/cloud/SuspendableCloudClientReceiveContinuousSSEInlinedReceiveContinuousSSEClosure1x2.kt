/*
 * Wraps a downstream collector: each incoming value is parsed with the stored serializer and JSON
 * instance, and the resulting event is emitted downstream before emit returns.
 */
package ai.grazie.client.common.cloud

import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.parse
import ai.grazie.utils.json.JSON

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

/** Parses lines of the SSE response into 'ContinuousSSEEvent' events */
public class SuspendableCloudClientReceiveContinuousSSEInlinedReceiveContinuousSSEClosure1x2<T>(
    private val collector: FlowCollector<ContinuousSSEEvent>,
    private val serializer: KSerializer<*>,
    private val json: JSON
): FlowCollector<T> {
    /**
     * A value that is not a String throws ClassCastException here, so nothing reaches the
     * collector for it.
     */
    override suspend fun emit(value: T) = collector.emit(
        ContinuousSSEEvent.parse(
            value as String,
            serializer,
            json
        )
    )
}
