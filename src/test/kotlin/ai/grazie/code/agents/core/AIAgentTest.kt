/*
 * Drives AIAgent's tool-call loop with a scripted subclass and checks both what the agent sends
 * back and which listeners fire. ScriptedAgent issues one tool call per turn and collects each
 * message the environment returns. After the last call it terminates with all answers joined by "
 * | ", which the test splits apart. The EventHandler has a parent handler, and both record into
 * one shared list, so the order of parent and child notifications can be asserted.
 */
package ai.grazie.code.agents.core

import ai.grazie.code.agents.core.event.EventHandler
import ai.grazie.code.agents.core.event.ToolCallListener
import ai.grazie.code.agents.core.event.ToolExceptionListener
import ai.grazie.code.agents.core.event.ToolResultListener
import ai.grazie.code.agents.core.event.ToolValidationFailureListener
import ai.grazie.code.agents.core.model.agent.AIAgentConfig
import ai.grazie.code.agents.core.model.agent.AIAgentStrategy
import ai.grazie.code.agents.core.model.message.AgentTerminationToEnvironmentContent
import ai.grazie.code.agents.core.model.message.AgentToEnvironmentMessage
import ai.grazie.code.agents.core.model.message.AgentToolCallToEnvironmentContent
import ai.grazie.code.agents.core.model.message.EnvironmentToAgentMessage
import ai.grazie.code.agents.core.model.message.EnvironmentToolResultToAgentMessage
import ai.grazie.code.agents.ideformer.model.message.IdeFormerEnvironmentToolResultToAgentContent
import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.core.tools.ToolArgs
import ai.solromex.agents.core.tools.ToolDescriptor
import ai.solromex.agents.core.tools.ToolRegistry
import ai.solromex.agents.core.tools.ToolResult
import ai.solromex.agents.core.tools.validate
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import org.junit.jupiter.api.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class AIAgentTest {
    @Serializable
    data class Args(val text: String) : ToolArgs

    /** Upper-cases its text; refuses an empty one and breaks on "boom". */
    object Shout : Tool<Args, ToolResult.Text>() {
        override val argsSerializer = Args.serializer()
        override val descriptor = ToolDescriptor("shout", "Upper-cases the text")
        override suspend fun execute(args: Args): ToolResult.Text {
            // validate reports a failed check as a validation failure, and the agent returns the
            // plain message, as the second answer shows.
            validate(args.text.isNotEmpty()) { "text is empty" }
            // check throws IllegalStateException, which the agent reports as 'Tool "shout" failed:
            // broke' while firing the exception listeners.
            check(args.text != "boom") { "broke" }
            return ToolResult.Text(args.text.uppercase())
        }
    }

    object Strategy : AIAgentStrategy<Config> { override val name = "scripted" }
    object Config : AIAgentConfig

    /** A test agent that asks for [calls] one by one, then terminates with the answers it got. */
    class ScriptedAgent(handler: EventHandler, private val calls: List<Pair<String, String?>>) :
        AIAgent<Strategy, Config>(Strategy, ToolRegistry { tool(Shout) }, handler, Config) {
        // Index of the next scripted call. It is bumped before the call id is formed, so the first
        // call gets the id "c1".
        private var next = 0
        private val answers = mutableListOf<String>()

        // Once past the end of calls, getOrNull gives null and the elvis branch terminates with
        // the collected answers.
        private fun nextMessage(): AgentToEnvironmentMessage = calls.getOrNull(next++)?.let { (tool, text) ->
            val args = buildJsonObject { if (text != null) put("text", JsonPrimitive(text)) }
            AgentToEnvironmentMessage.ToolCall(AgentToolCallToEnvironmentContent("c$next", tool, "a", args))
        } ?: AgentToEnvironmentMessage.Termination(AgentTerminationToEnvironmentContent(answers.joinToString(" | ")))

        override suspend fun init(prompt: String) = nextMessage()

        override suspend fun toolResult(toolCallId: String?, toolName: String, agentId: String, message: String, result: ToolResult?) =
            IdeFormerEnvironmentToolResultToAgentContent(toolCallId, toolName, agentId, message)

        override suspend fun sendToAgent(message: EnvironmentToAgentMessage): AgentToEnvironmentMessage {
            // The cast assumes each message is a tool result; any other message would throw
            // ClassCastException.
            answers += (message as EnvironmentToolResultToAgentMessage).content.message
            return nextMessage()
        }
    }

    @Test
    fun `tool listeners hear each call, its result, exception or validation failure, the parent's first`() = runBlocking {
        val events = mutableListOf<String>()
        val handler = EventHandler(EventHandler { set("parent", events) }) { set("child", events) }

        // There are five calls: a success, an empty text, a crash, missing arguments and an
        // unknown tool.
        val answers = ScriptedAgent(handler, listOf("shout" to "hi", "shout" to "", "shout" to "boom", "shout" to null, "whisper" to "x"))
            .run("go")!!.split(" | ")

        assertEquals(listOf("HI", "text is empty", "Tool \"shout\" failed: broke"), answers.take(3))
        assertTrue(answers[3].startsWith("Tool \"shout\" failed to parse arguments"))
        assertEquals("Tool \"whisper\" is not defined", answers[4])
        // The last two calls fire no listener. For each event, the parent's listener runs before
        // the child's.
        assertEquals(
            listOf("call hi", "result HI", "call ", "validation text is empty", "call boom", "exception broke")
                .flatMap { listOf("parent $it", "child $it") },
            events
        )
    }

    private fun EventHandler.Builder.set(who: String, events: MutableList<String>) {
        // Listeners receive the parsed arguments, so the cast to Args reaches the text.
        toolCallListener = ToolCallListener { _, _, args -> events += "$who call ${(args as Args).text}" }
        toolResultListener = ToolResultListener { _, _, _, result -> events += "$who result ${result?.toStringDefault()}" }
        toolExceptionListener = ToolExceptionListener { _, _, _, e -> events += "$who exception ${e.message}" }
        toolValidationFailureListener = ToolValidationFailureListener { _, _, _, value -> events += "$who validation $value" }
    }
}
