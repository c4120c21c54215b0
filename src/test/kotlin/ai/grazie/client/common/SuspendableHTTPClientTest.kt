/*
 * Checks that the blocking SSE client hands events over as they arrive, not after the response
 * body closes. A local HTTP server holds back its second event until the client has counted down a
 * latch for the first.
 */
package ai.grazie.client.common

import ai.grazie.client.common.model.RequestOptions
import ai.grazie.client.jdk.GrazieJdkHTTPClient
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals

class SuspendableHTTPClientTest {
    @Test
    fun `an event is delivered before the stream ends`() = runBlocking {
        val firstReceived = CountDownLatch(1)
        val receivedBeforeEnd = AtomicBoolean()
        // The server sends the second event only once the client has the first one (or after 5 s)
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.use { out ->
                out.write("data: first\n\n".encodeToByteArray()); out.flush()
                // If the client delivered events only after the body ended, this wait would time
                // out after 5 s and record false.
                receivedBeforeEnd.set(firstReceived.await(5, TimeUnit.SECONDS))
                out.write("data: second\n\n".encodeToByteArray())
            }
        }
        server.start()
        try {
            val url = "http://${server.address.hostString}:${server.address.port}/"
            val events = SuspendableHTTPClient.Blocking(GrazieJdkHTTPClient.Default)
                .sse(url, ByteArray(0), RequestOptions()).onEach { firstReceived.countDown() }.toList()
            assertEquals(listOf("first", "second"), events)
            assertEquals(true, receivedBeforeEnd.get())
        } finally {
            // stop(0) closes the server without waiting for open exchanges.
            server.stop(0)
        }
    }
}
