/*
 * Runs the four terminal features against a GatewayStandIn server, reached through the tasks of a
 * SuspendableAPIGatewayClient. The device, history and metadata objects give fixed context, and
 * the expected answers echo it (git, bash, Linux, exit code 127). Each feature returns a
 * Flow<String> of answer parts, which text() joins.
 */
package ai.grazie.code.features.terminal

import ai.grazie.api.gateway.client.PlatformUrl
import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.jdk.GrazieJdkHTTPClient
import ai.grazie.code.exec.model.DeviceArchitecture
import ai.grazie.code.exec.model.DeviceMetadataProvider
import ai.grazie.code.exec.model.DeviceOS
import ai.grazie.code.exec.model.TerminalHistoryProvider
import ai.grazie.code.exec.model.TerminalHistoryProvider.HistoryEntry
import ai.grazie.code.exec.model.TerminalMetadataProvider
import ai.grazie.gateway.standin.GatewayStandIn
import ai.grazie.model.cloud.AuthType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import kotlin.test.assertEquals

class TerminalFeaturesTest {
    private val device = object : DeviceMetadataProvider {
        override fun architecture() = DeviceArchitecture.X86_64
        override fun os() = DeviceOS.LINUX
    }
    private val history = object : TerminalHistoryProvider {
        // maxEntries is ignored, and both entries have exit code 0, the last argument.
        override fun history(maxEntries: Int?) = listOf(HistoryEntry("git status", "clean", "", 0), HistoryEntry("git push", "", "", 0))
    }
    private val metadata = object : TerminalMetadataProvider<String> {
        override fun shell() = "bash"
        override fun current() = "/work"
        override fun user() = "ann"
        override fun userhome() = "/home/ann"
    }

    /**
     * This collects every emitted part in order; a flow that emits nothing gives "".
     */
    private suspend fun Flow<String>.text() = toList().joinToString("")

    @Test
    fun `the terminal features send their context to the gateway tasks and stream the answers`() = runBlocking {
        // use closes the server when the block ends, even if an assertion throws. The client sends
        // the same token in the auth header.
        GatewayStandIn(token = "secret").use { server ->
            val tasks = SuspendableAPIGatewayClient(
                PlatformUrl(server.url),
                AuthType.User,
                SuspendableHTTPClient.Blocking(GrazieJdkHTTPClient.Default, mapOf(SuspendableAPIGatewayClient.AUTH_HEADER to "secret")),
            ).tasks()

            assertEquals("`git add .` runs git in bash on Linux", TerminalExplainCommandFeature(device, history, metadata, tasks).explain("git add .").text())
            assertEquals("ls /tmp", TerminalTextToCommandFeature(device, history, metadata, tasks).convert("list /tmp").text())
            // The prefix "git s" is completed to the history entry "git status".
            assertEquals("git status", TerminalPredictNextCommandFeature(device, history, metadata, tasks).predict("git s").text())
            // The fix feature is built without the history provider.
            val fix = TerminalFixCommandFeature(device, metadata, tasks)
            assertEquals("`gti` failed with exit code 127: gti: command not found", fix.fix(HistoryEntry("gti", "", "gti: command not found", 127)).text())
            // A command that succeeded is not sent
            assertEquals("", fix.fix(HistoryEntry("ls", "a b", "", 0)).text())
        }
    }
}
