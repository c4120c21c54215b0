/*
 * Runs IdeFormerClient against a daemon that IdeFormerDaemonManager starts from an executable
 * copied out of the stubs folder. The manager copies the file to the resource path named by the
 * identifier for version 0.1 and marks it executable. startServiceIfNotRunning then launches it
 * and returns the connection the client uses. After each test the daemon is stopped and the shared
 * scope is cancelled.
 */
package ai.grazie.code.agents.ideformer

import ai.grazie.code.agents.core.event.EventHandler
import ai.grazie.code.agents.core.model.message.EnvironmentInitializeToAgentMessage
import ai.grazie.code.agents.core.model.message.EnvironmentToolResultToAgentMessage
import ai.grazie.code.agents.ideformer.connection.IdeFormerClient
import ai.grazie.code.agents.ideformer.connection.IdeFormerClientConfig
import ai.grazie.code.agents.ideformer.connection.auth.AuthConfigurationProvider
import ai.grazie.code.agents.ideformer.daemon.IdeFormerDaemonConfig
import ai.grazie.code.agents.ideformer.daemon.IdeFormerDaemonManager
import ai.grazie.code.agents.ideformer.model.agent.IdeFormerAgentStrategy
import ai.grazie.code.agents.ideformer.model.agent.configs.simple.GrazieSimpleAgentConfig
import ai.grazie.code.agents.ideformer.model.llm.GrazieLLMConfig
import ai.grazie.code.agents.ideformer.model.message.IdeFormerEnvironmentToolResultToAgentContent
import ai.grazie.code.agents.core.model.message.AgentTerminationToEnvironmentContent
import ai.grazie.code.agents.core.model.message.AgentToEnvironmentMessage
import ai.solromex.agents.core.tools.ToolRegistry
import io.ktor.client.plugins.ClientRequestException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import java.nio.file.Files
import java.nio.file.Paths
import kotlin.io.path.copyTo
import kotlin.io.path.createParentDirectories
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class IdeFormerClientTest {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val manager = Files.createTempDirectory("ideformer").let { dir ->
        val identifier = IdeFormerDaemonConfig.ideFormerIdentifier("0.1")
        // The manager looks for the executable under resourcesDir at the identifier's resource
        // path, so the copy must land there, with its parent directories created first.
        Paths.get("stubs/ideformer/ideformer-daemon").copyTo(dir.resolve(identifier.resourcePath).createParentDirectories())
            .toFile().setExecutable(true)
        IdeFormerDaemonManager(IdeFormerDaemonConfig("0.1", resourcesDir = dir, startCheckDelayMillis = 50), scope)
    }

    @AfterEach
    fun stop() = runBlocking {
        // The daemon process is stopped before the scope the manager runs in is cancelled.
        manager.stopService()
        scope.cancel()
    }

    @Test
    fun `an IdeFormer agent runs its session through the client on the daemon, which gets the filled-in LLM config`() = runBlocking {
        val client = IdeFormerClient(IdeFormerClientConfig(manager.startServiceIfNotRunning()), AuthConfigurationProvider.fromGrazieToken("t"))
        val config = GrazieSimpleAgentConfig(GrazieLLMConfig())
        val agent = IdeFormerAgent(IdeFormerAgentStrategy.Simple.Grazie.Universal, config, client, ToolRegistry {}, EventHandler())

        // The expected answer combines the strategy's name, the environment and the task, as this
        // daemon returns it.
        assertEquals("simple-grazie-universal on production: fix the build", agent.run("fix the build"))
        // Running the agent fills the LLM config's headers with the token from the auth provider.
        assertEquals(mapOf("Grazie-Authenticate-JWT" to listOf("t")), config.llmConfig.headers)

        val toolResult = IdeFormerEnvironmentToolResultToAgentContent("c1", "read_file", "a", "contents")
        assertEquals(
            AgentToEnvironmentMessage.Termination(AgentTerminationToEnvironmentContent("read_file: contents")),
            client.sendToAgent(EnvironmentToolResultToAgentMessage(toolResult))
        )
    }

    @Test
    fun `the client refuses other start messages and requests without the daemon's local token`() = runBlocking {
        val connection = manager.startServiceIfNotRunning()
        val client = IdeFormerClient(IdeFormerClientConfig(connection), AuthConfigurationProvider.fromGrazieToken("t"))
        // An initialize message of an unknown subtype is rejected with IllegalStateException.
        assertFailsWith<IllegalStateException> { client.initializeAgent(object : EnvironmentInitializeToAgentMessage() {}) }

        // This uses the same connection with no local auth token provider, so requests reach the
        // daemon without its token and get an error status.
        val withoutToken = IdeFormerClient(IdeFormerClientConfig(connection.copy(localAuthTokenProvider = null)), AuthConfigurationProvider.fromGrazieToken("t"))
        val toolResult = IdeFormerEnvironmentToolResultToAgentContent(null, "read_file", "a", "contents")
        assertFailsWith<ClientRequestException> { withoutToken.sendToAgent(EnvironmentToolResultToAgentMessage(toolResult)) }
        // The trailing Unit makes the test function return Unit rather than the value of the last
        // assertion.
        Unit
    }
}
