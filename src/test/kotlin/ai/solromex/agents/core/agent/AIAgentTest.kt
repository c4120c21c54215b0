package ai.solromex.agents.core.agent

import ai.grazie.code.agents.local.strategies.LocalAgentStrategies
import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.core.tools.ToolArgs
import ai.solromex.agents.core.tools.ToolDescriptor
import ai.solromex.agents.core.tools.ToolParameterDescriptor
import ai.solromex.agents.core.tools.ToolParameterType
import ai.solromex.agents.core.tools.ToolRegistry
import ai.solromex.agents.core.tools.ToolResult
import ai.solromex.agents.core.tools.validate
import ai.solromex.agents.features.eventHandler.feature.EventHandler
import ai.solromex.prompt.dsl.Prompt
import ai.solromex.prompt.dsl.prompt
import ai.solromex.prompt.executor.model.PromptExecutor
import ai.solromex.prompt.llm.LLMProvider
import ai.solromex.prompt.markdown.markdown
import ai.solromex.prompt.llm.LLModel
import ai.solromex.prompt.message.Message
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.Serializable
import org.junit.jupiter.api.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue

class AIAgentTest {
    object AddTool : Tool<AddTool.Args, ToolResult.Text>() {
        @Serializable
        data class Args(val a: Int, val b: Int) : ToolArgs

        override val argsSerializer = Args.serializer()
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
            validate(args.text.isNotBlank()) { "text is empty" }
            return ToolResult.Text(args.text.uppercase())
        }
    }

    /** Test double of the program's executor: answers each request with the next scripted answer. */
    class ScriptedExecutor(private vararg val answers: List<Message.Response>) : PromptExecutor {
        val prompts = mutableListOf<Prompt>()

        override suspend fun execute(prompt: Prompt, model: LLModel, tools: List<ToolDescriptor>): List<Message.Response> {
            prompts += prompt
            return answers[prompts.size - 1]
        }
    }

    private val model = LLModel(LLMProvider.OpenAI, "test-model", emptyList(), 1000)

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
            onNodeExecutionStarting { if (!it.node.name.startsWith("__")) events += "node starting ${it.node.name}" }
            onNodeExecutionCompleted { if (!it.node.name.startsWith("__")) events += "node completed ${it.node.name}" }
            onNodeExecutionFailed { events += "node failed ${it.node.name}" }
            onLLMCallStarting { events += "llm starting" }
            onLLMCallCompleted { events += "llm completed" }
            onToolCallStarting { events += "tool starting ${it.tool.name}" }
            onToolValidationFailed { events += "tool invalid ${it.tool.name}: ${it.error}" }
            onToolCallCompleted { events += "tool completed ${it.tool.name} ${it.result.toStringDefault()}" }
            onStrategyCompleted { events += "strategy completed ${it.result}" }
            onAgentCompleted { events += "agent completed ${it.result}" }
            onAgentExecutionFailed { events += "agent failed ${it.throwable.message}" }
        }
    }

    @Test
    fun `ReAct agent runs to its result with two tools and the event handler receives each event in order`() = runBlocking {
        val executor = ScriptedExecutor(
            listOf(Message.Tool.Call("1", "add", """{"a":2,"b":3}"""), Message.Tool.Call("2", "upper", """{"text":"hi"}""")),
            listOf(Message.Assistant("5 and HI")),
        )
        val events = mutableListOf<String>()

        val result = agent(executor, events).run("add 2 and 3, upper-case hi")

        assertEquals("5 and HI", result)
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
                "strategy completed 5 and HI", "agent completed 5 and HI",
            ),
            events,
        )
        assertEquals(Message.System("## Tools\nYou use tools."), executor.prompts[0].messages.first())
        assertEquals(
            listOf(Message.Tool.Result("1", "add", "5"), Message.Tool.Result("2", "upper", "HI")),
            executor.prompts[1].messages.filterIsInstance<Message.Tool.Result>(),
        )
    }

    @Test
    fun `tool calls with invalid arguments take the validation path and the model is told why`() = runBlocking {
        val executor = ScriptedExecutor(
            listOf(Message.Tool.Call("1", "add", """{"a":"two"}"""), Message.Tool.Call("2", "upper", """{"text":" "}""")),
            listOf(Message.Assistant("sorry")),
        )
        val events = mutableListOf<String>()

        agent(executor, events).run("go")

        val toolEvents = events.filter { it.startsWith("tool") }
        assertEquals(3, toolEvents.size, toolEvents.toString())
        assertTrue(toolEvents[0].startsWith("tool invalid add: Tool \"add\" failed to parse arguments"), toolEvents[0])
        assertEquals(listOf("tool starting upper", "tool invalid upper: text is empty"), toolEvents.drop(1))
        val results = executor.prompts[1].messages.filterIsInstance<Message.Tool.Result>()
        assertTrue(results[0].content.startsWith("Tool \"add\" failed to parse arguments"), results[0].content)
        assertEquals("text is empty", results[1].content)
    }

    @Test
    fun `a failing node fails the run with an AIAgentException reported to the features`() = runBlocking {
        val executor = object : PromptExecutor {
            override suspend fun execute(prompt: Prompt, model: LLModel, tools: List<ToolDescriptor>): List<Message.Response> =
                error("gateway down")
        }
        val events = mutableListOf<String>()

        val error = assertFailsWith<AIAgentException> { agent(executor, events).run("go") }

        assertEquals("gateway down", error.cause?.message)
        assertEquals(
            listOf("node failed nodeSendInput", "node failed default", "agent failed gateway down"),
            events.filter { "failed" in it },
        )
    }
}
