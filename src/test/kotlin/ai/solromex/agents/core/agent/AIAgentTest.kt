package ai.solromex.agents.core.agent

import ai.grazie.code.agents.local.strategies.LocalAgentStrategies
import ai.grazie.gateway.standin.GatewayStandIn
import ai.grazie.gateway.standin.standInExecutor
import ai.grazie.model.cloud.exceptions.HTTPConnectionError
import ai.grazie.model.llm.profile.OpenAIProfileIDs
import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.core.tools.ToolArgs
import ai.solromex.agents.core.tools.ToolDescriptor
import ai.solromex.agents.core.tools.ToolParameterDescriptor
import ai.solromex.agents.core.tools.ToolParameterType
import ai.solromex.agents.core.tools.ToolRegistry
import ai.solromex.agents.core.tools.ToolResult
import ai.solromex.agents.core.tools.validate
import ai.solromex.agents.features.eventHandler.feature.EventHandler
import ai.solromex.prompt.dsl.prompt
import ai.solromex.prompt.executor.model.PromptExecutor
import ai.solromex.prompt.llm.LLMCapability
import ai.solromex.prompt.llm.LLMProvider
import ai.solromex.prompt.markdown.markdown
import ai.solromex.prompt.llm.LLModel
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.Serializable
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class AIAgentTest {
    /**
     * Sums a and b and returns the sum as text, so "add 2 and 3" is logged as "tool completed add
     * 5".
     */
    object AddTool : Tool<AddTool.Args, ToolResult.Text>() {
        @Serializable
        data class Args(val a: Int, val b: Int) : ToolArgs

        /**
         * Turns the arguments the model sends into Args; when they cannot be turned into Args, the
         * run reports the call as invalid instead of executing it.
         */
        override val argsSerializer = Args.serializer()
        /**
         * The name "add" is both what the model calls and what the events print through
         * it.tool.name.
         */
        override val descriptor = ToolDescriptor(
            "add", "Adds two numbers",
            listOf(ToolParameterDescriptor("a", "first", ToolParameterType.Integer), ToolParameterDescriptor("b", "second", ToolParameterType.Integer)),
        )

        override suspend fun execute(args: Args) = ToolResult.Text((args.a + args.b).toString())
    }

    object UpperTool : Tool<UpperTool.Args, ToolResult.Text>() {
        @Serializable
        data class Args(val text: String) : ToolArgs

        override val argsSerializer = Args.serializer()
        override val descriptor = ToolDescriptor("upper", "Upper-cases a text", listOf(ToolParameterDescriptor("text", "text", ToolParameterType.String)))

        override suspend fun execute(args: Args): ToolResult.Text {
            // A blank text is rejected with the message "text is empty"; these tests always send
            // "hi", so this branch is not reached here.
            validate(args.text.isNotBlank()) { "text is empty" }
            return ToolResult.Text(args.text.uppercase())
        }
    }

    private val server = GatewayStandIn(token = "secret")

    @AfterAll
    fun stop() = server.close()

    /**
     * The model is passed to the executor and to the agent, so the executor can serve what the
     * agent asks for.
     */
    private val model = LLModel(LLMProvider.OpenAI, OpenAIProfileIDs.Chat.GPT4o.id, listOf(LLMCapability.Tools), 128_000)

    // The program's executor over the gateway client; the LLM behind it is the stand-in
    private fun executor(gateway: GatewayStandIn = server) = standInExecutor(gateway, listOf(model))

    /**
     * Each call builds a new agent whose handlers write into the given list, so one test's events
     * never mix with another's.
     */
    private fun agent(executor: PromptExecutor, events: MutableList<String>) = AIAgent(
        promptExecutor = executor,
        strategy = LocalAgentStrategies.ReAct.standard("react"),
        prompt = prompt("test") { system { markdown { h2("Tools"); +"You use tools." } } },
        model = model,
        toolRegistry = ToolRegistry {
            tool(AddTool)
            tool(UpperTool)
        },
    ) {
        install(EventHandler) {
            onAgentStarting { events += "agent starting" }
            onStrategyStarting { events += "strategy starting ${it.strategy.name}" }
            // Nodes whose names start with "__" are skipped at start and completion, which keeps
            // them out of the expected lists; failures are logged for every node.
            onNodeExecutionStarting { if (!it.node.name.startsWith("__")) events += "node starting ${it.node.name}" }
            onNodeExecutionCompleted { if (!it.node.name.startsWith("__")) events += "node completed ${it.node.name}" }
            onNodeExecutionFailed { events += "node failed ${it.node.name}" }
            onLLMCallStarting { events += "llm starting" }
            onLLMCallCompleted { events += "llm completed" }
            onToolCallStarting { events += "tool starting ${it.tool.name}" }
            onToolValidationFailed { events += "tool invalid ${it.tool.name}: ${it.error}" }
            // toStringDefault gives the bare tool output, for example "5" or "HI".
            onToolCallCompleted { events += "tool completed ${it.tool.name} ${it.result.toStringDefault()}" }
            onStrategyCompleted { events += "strategy completed ${it.result}" }
            onAgentCompleted { events += "agent completed ${it.result}" }
            onAgentExecutionFailed { events += "agent failed ${it.throwable.message}" }
        }
    }

    @Test
    fun `ReAct agent runs to its result with two tools and the event handler receives each event in order`() = runBlocking {
        val events = mutableListOf<String>()

        val result = agent(executor(), events).run("add 2 and 3, upper hi")

        assertEquals("Results: 5 and HI", result)
        assertEquals(
            listOf(
                "agent starting", "strategy starting react",
                "node starting prefill", "node completed prefill",
                "node starting default",
                "node starting nodeSendInput", "llm starting", "llm completed", "node completed nodeSendInput",
                "node starting nodeExecuteToolMultiple",
                "tool starting add", "tool completed add 5", "tool starting upper", "tool completed upper HI",
                "node completed nodeExecuteToolMultiple",
                "node starting nodeSendToolResult", "llm starting", "llm completed", "node completed nodeSendToolResult",
                "node completed default",
                "strategy completed Results: 5 and HI", "agent completed Results: 5 and HI",
            ),
            events,
        )
    }

    @Test
    fun `tool calls with invalid arguments take the validation path and the model is told why`() = runBlocking {
        val events = mutableListOf<String>()

        // The stand-in model takes numbers for "add" from the words after it: there are none
        val result = agent(executor(), events).run("add two, upper hi")

        val toolEvents = events.filter { it.startsWith("tool") }
        // The add call produces only an "invalid" event and no "tool starting add", because
        // drop(1) leaves exactly the two upper events.
        assertTrue(toolEvents[0].startsWith("tool invalid add: Tool \"add\" failed to parse arguments"), toolEvents[0])
        assertEquals(listOf("tool starting upper", "tool completed upper HI"), toolEvents.drop(1))
        // The parse error is sent back as the add result, and the model's answer quotes it where
        // the sum would be.
        assertTrue(result.startsWith("Results: Tool \"add\" failed to parse arguments"), result)
    }

    @Test
    fun `a gateway that cannot be reached fails the run with an AIAgentException reported to the features`() = runBlocking {
        // Closed before any use, so the first LLM request cannot connect.
        val closed = GatewayStandIn(token = "secret").apply { close() }
        val events = mutableListOf<String>()

        val error = assertFailsWith<AIAgentException> { agent(executor(closed), events).run("go") }

        assertTrue(error.cause is HTTPConnectionError, error.cause.toString())
        // Failures are reported from the innermost node outward: nodeSendInput, then its subgraph
        // default, then the agent with the cause's message.
        assertEquals(
            listOf("node failed nodeSendInput", "node failed default", "agent failed ${error.cause?.message}"),
            events.filter { "failed" in it },
        )
    }
}
