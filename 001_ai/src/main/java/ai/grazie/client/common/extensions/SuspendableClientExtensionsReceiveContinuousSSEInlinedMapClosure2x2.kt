/*
 * Turns each raw value into a parsed ContinuousSSEEvent and forwards it to the wrapped collector,
 * using the held serializer and JSON.
 */
package ai.grazie.client.common.extensions

import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.parse
import ai.grazie.utils.json.JSON
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

class SuspendableClientExtensionsReceiveContinuousSSEInlinedMapClosure2x2<T>(
    private val collector: FlowCollector<Any?>,
    private val serializer: KSerializer<*>,
    private val json: JSON
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A value that is not a String fails this cast before any parsing.
        collector.emit(ContinuousSSEEvent.parse(value as String, serializer, json))
    }
}
