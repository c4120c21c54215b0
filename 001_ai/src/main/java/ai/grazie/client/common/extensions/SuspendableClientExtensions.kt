package ai.grazie.client.common.extensions

import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.utils.json.JSON
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.KSerializer

/** POSTs [body] to the continuous event stream at [url] and emits its events, content read with [serializer]. */
fun SuspendableHTTPClient.receiveContinuousSSE(
    url: String, body: ByteArray, serializer: KSerializer<*>, options: RequestOptions, json: JSON,
): Flow<ContinuousSSEEvent> = flow<Any?> {
    // The flow is cold, so nothing is sent until it is collected, and each new collection POSTs
    // the body again. The outer flow is typed Any? to accept what the collector emits.
    sse(url, body, options).collect(SuspendableClientExtensionsReceiveContinuousSSEInlinedMapClosure2x2<String>(this, serializer, json))
}.let { @Suppress("UNCHECKED_CAST") (it as Flow<ContinuousSSEEvent>) }

/** [receiveContinuousSSE] for streams of the second format, which end with an `end` line. */
fun SuspendableHTTPClient.receiveContinuousSSEV2(
    url: String, body: ByteArray, serializer: KSerializer<*>, options: RequestOptions, json: JSON,
): Flow<ContinuousSSEEvent> = flow<Any?> {
    // This matches the first format except for the collector that reads each line.
    sse(url, body, options).collect(SuspendableClientExtensionsReceiveContinuousSSEV2InlinedMapClosure2x2<String>(this, serializer, json))
}.let { @Suppress("UNCHECKED_CAST") (it as Flow<ContinuousSSEEvent>) }
