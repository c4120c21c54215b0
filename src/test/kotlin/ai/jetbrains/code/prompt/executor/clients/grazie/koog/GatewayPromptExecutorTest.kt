package ai.jetbrains.code.prompt.executor.clients.grazie.koog

import ai.grazie.api.gateway.client.PlatformUrl
import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.jdk.GrazieJdkHTTPClient
import ai.grazie.code.agents.local.strategies.LocalAgentStrategies
import ai.grazie.gateway.standin.GatewayStandIn
import ai.grazie.llm.provider.gateway.GatewayLLMServiceProvider
import ai.grazie.llm.provider.openai.profile.OpenAILLMProfile
import ai.grazie.model.cloud.AuthType
import ai.grazie.model.llm.profile.OpenAIProfileIDs
import ai.solromex.agents.core.agent.AIAgent
import ai.solromex.agents.core.agent.AIAgentTest.AddTool
import ai.solromex.agents.core.agent.AIAgentTest.UpperTool
import ai.solromex.agents.core.tools.ToolRegistry
import ai.solromex.agents.features.eventHandler.feature.EventHandler
import ai.solromex.prompt.dsl.prompt
import ai.solromex.prompt.llm.LLMCapability
import ai.solromex.prompt.llm.LLMProvider
import ai.solromex.prompt.llm.LLModel
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import kotlin.test.assertEquals

class GatewayPromptExecutorTest {
    @Test
    fun `a ReAct agent calls both tools the gateway model asks for and ends with its answer`() = runBlocking {
        GatewayStandIn(token = "secret").use { server ->
            val gateway = SuspendableAPIGatewayClient(
                PlatformUrl(server.url),
                AuthType.User,
                SuspendableHTTPClient.Blocking(GrazieJdkHTTPClient.Default, mapOf(SuspendableAPIGatewayClient.AUTH_HEADER to "secret")),
            )
            val executor = GatewayPromptExecutor(GatewayLLMServiceProvider(gateway.llm(), listOf(OpenAILLMProfile[OpenAIProfileIDs.Chat.GPT4o]!!)))
            val events = mutableListOf<String>()
            val agent = AIAgent(
                promptExecutor = executor,
                strategy = LocalAgentStrategies.ReAct.standard("react"),
                prompt = prompt("gateway") { system("You use tools.") },
                model = LLModel(LLMProvider.OpenAI, OpenAIProfileIDs.Chat.GPT4o.id, listOf(LLMCapability.Tools), 128_000),
                toolRegistry = ToolRegistry {
                    tool(AddTool)
                    tool(UpperTool)
                },
            ) {
                install(EventHandler) {
                    onLLMCallCompleted { events += "llm: " + it.responses.joinToString { r -> r.content } }
                    onToolCallCompleted { events += "tool ${it.tool.name} ${it.result.toStringDefault()}" }
                    onAgentCompleted { events += "agent ${it.result}" }
                }
            }

            val result = agent.run("add 2 and 3 then upper hi")

            assertEquals("Results: 5 and HI", result)
            assertEquals(
                listOf("""llm: {"a":2,"b":3}, {"text":"hi"}""", "tool add 5", "tool upper HI", "llm: Results: 5 and HI", "agent Results: 5 and HI"),
                events,
            )
        }
    }
}
