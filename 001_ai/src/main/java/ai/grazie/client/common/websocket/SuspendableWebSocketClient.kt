package ai.grazie.client.common.websocket

import ai.grazie.client.common.model.RequestOptions
import kotlinx.coroutines.channels.ReceiveChannel

/** A WebSocket client: [connect] opens a connection to [url] and runs the block on it. */
interface SuspendableWebSocketClient {
    suspend fun connect(url: String, options: RequestOptions, block: suspend (Connection) -> Unit)

    interface Connection {
        // A channel delivers each frame to a single receiver, so two readers would split the
        // frames between them.
        val incoming: ReceiveChannel<Frame>

        suspend fun close()
    }

    sealed class Frame {
        class Text(val text: String) : Frame()
        class Binary(val bytes: ByteArray) : Frame()
        /**
         * Close carries no code or reason.
         */
        object Close : Frame()
    }
}
