/*
 * Delivers a stream of messages to suspend callbacks. The WebSocket client reads text frames from
 * a connection and passes each raw string on, and WithSerializer wraps any string client to decode
 * each string with a serializer first. Callbacks run as onConnect, then onEntity per message, then
 * onClose.
 */
package ai.grazie.client.common.subscription

import ai.grazie.client.common.model.RequestOptions
import ai.grazie.client.common.websocket.SuspendableWebSocketClient
import ai.grazie.client.common.websocket.SuspendableWebSocketClient.Frame
import ai.grazie.utils.json.JSON

import kotlinx.serialization.KSerializer

public interface SuspendableSubscriptionClient<E> {
    public suspend fun subscribe(
        onConnect: suspend () -> Unit = {},
        onClose: suspend () -> Unit = {},
        onEntity: suspend (E) -> Unit
    )

    public class WithSerializer<E>(
        public val inner: SuspendableSubscriptionClient<String>,
        public val serializer: KSerializer<E>,
        public val json: JSON = JSON.Default
    ) : SuspendableSubscriptionClient<E> {
        override suspend fun subscribe(onConnect: suspend () -> Unit, onClose: suspend () -> Unit, onEntity: suspend (E) -> Unit) {
            // Each string is decoded with the given json and serializer before onEntity sees it.
            inner.subscribe(onConnect, onClose) { onEntity(json.parse(serializer, it)) }
        }
    }

    public class WebSocket(
        public val client: SuspendableWebSocketClient,
        public val url: String,
        public val options: RequestOptions
    ) : SuspendableSubscriptionClient<String> {
        override suspend fun subscribe(
            onConnect: suspend () -> Unit,
            onClose: suspend () -> Unit,
            onEntity: suspend (String) -> Unit
        ) {
            client.connect(url, options) { connection ->
                onConnect()
                // Frames are handled one at a time, and onEntity is awaited before the next frame
                // is taken.
                for (frame in connection.incoming) {
                    when (frame) {
                        is Frame.Text -> onEntity(frame.text)
                        is Frame.Close -> {
                            onClose()
                            // The session is closed only after a Close frame, not when the channel just ends
                            connection.close()
                            // If the channel ends without a Close frame, the loop exits without
                            // calling onClose.
                            return@connect
                        }
                        else -> {}
                    }
                }
            }
        }
    }
}
