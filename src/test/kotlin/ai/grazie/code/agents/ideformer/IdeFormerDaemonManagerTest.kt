/*
 * Tests the daemon's life cycle against a local HTTP server that acts as the download repository.
 * serve answers the executable's bytes and a sha256 file for them, and 404 for any other path. The
 * downloader fetches both files, checks the bytes against the checksum and writes the executable.
 * The manager then starts it from that folder, answers a health check, reuses the running instance
 * and stops it.
 */
package ai.grazie.code.agents.ideformer

import ai.grazie.code.agents.ideformer.daemon.IdeFormerDaemonConfig
import ai.grazie.code.agents.ideformer.daemon.IdeFormerDaemonManager
import ai.grazie.code.agents.ideformer.executable.IdeFormerExecutableDownloader
import ai.grazie.code.agents.ideformer.executable.calculateSHA256Checksum
import com.sun.net.httpserver.HttpServer
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.request.get
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import java.nio.file.Paths
import kotlin.io.path.exists
import kotlin.io.path.readBytes
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class IdeFormerDaemonManagerTest {
    private val standIn = Paths.get("stubs/ideformer/ideformer-daemon").readBytes()
    private val identifier = IdeFormerDaemonConfig.ideFormerIdentifier("0.1")
    /**
     * The repository serves the file under its bare name, which is the last segment of the
     * resource path.
     */
    private val fileName = identifier.resourcePath.substringAfterLast('/')
    private val repository = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    /**
     * HttpServer.create already binds the socket, so the port is known before start.
     */
    private val repositoryUrl = "http://127.0.0.1:${repository.address.port}/"
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private fun serve(checksum: String) {
        // The checksum file follows the sha256sum format: the hash, two spaces, the file name and
        // a newline.
        val files = mapOf("/$fileName" to standIn, "/$fileName.sha256" to "$checksum  $fileName\n".toByteArray())
        repository.createContext("/") { exchange ->
            val body = files[exchange.requestURI.path]
            // A length of -1 means no body is sent, while 0 would mean a chunked body of unknown
            // length.
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            exchange.responseBody.use { if (body != null) it.write(body) }
        }
        repository.start()
    }

    @AfterEach
    fun stop() {
        repository.stop(0)
        scope.cancel()
    }

    @Test
    fun `the daemon is downloaded with its checksum checked, started, health-checked and stopped`() = runBlocking {
        // Serving the real checksum of the bytes lets the download pass.
        serve(calculateSHA256Checksum(standIn.inputStream()))
        val dir = Files.createTempDirectory("ideformer")
        val executable = IdeFormerExecutableDownloader(repositoryUrl).download(dir, identifier)
        assertTrue(executable.readBytes().contentEquals(standIn))

        val manager = IdeFormerDaemonManager(IdeFormerDaemonConfig("0.1", resourcesDir = dir, startCheckDelayMillis = 50), scope)
        val connection = manager.startServiceIfNotRunning()
        // The token provider is a function, and calling it yields the daemon's local auth token.
        val token = connection.localAuthTokenProvider!!()
        val client = HttpClient(CIO)
        // Any failure to connect becomes null, so after stop the health check returns null instead
        // of throwing.
        suspend fun health() = runCatching { client.get("http://${connection.host}:${connection.port}/health").status }.getOrNull()
        assertEquals(HttpStatusCode.OK, health())
        assertTrue(token.isNotBlank())
        // A second start returns the same port, so the running daemon is reused rather than
        // started again.
        assertEquals(connection.port, manager.startServiceIfNotRunning().port)

        manager.stopService()
        assertEquals(null, health())
    }

    @Test
    fun `a download whose checksum does not match is refused`() = runBlocking {
        serve("0".repeat(64))
        val dir = Files.createTempDirectory("ideformer")
        assertFailsWith<IllegalStateException> { IdeFormerExecutableDownloader(repositoryUrl).download(dir, identifier) }
        // A refused download leaves no file at the resource path.
        assertFalse(dir.resolve(identifier.resourcePath).exists())
    }
}
