package ai.grazie.code.agents.micro.prefill.model

import ai.grazie.code.agents.micro.utils.call
import ai.solromex.agents.core.environment.AIAgentEnvironment
import ai.solromex.agents.core.environment.ReceivedToolResult
import ai.solromex.agents.core.environment.executeTool
import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.core.tools.ToolArgs
import ai.solromex.agents.core.tools.ToolResult
import ai.solromex.prompt.dsl.Prompt
import ai.solromex.prompt.message.Message
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

/**
 * A DSL for modifying conversations.
 */
public class PrefillDSL(private val environment: AIAgentEnvironment, private val prompt: Prompt) {
    private val recorded = mutableListOf<Message.Tool>()

    public val messages: List<Message.Tool>
        get() = recorded

    /**
     * Starting at the prompt's message count keeps prefill call ids distinct from index-based ids
     * already in the conversation.
     */
    private var counter = prompt.messages.size

    /**
     * Execute a tool call with [args] and record the call and its result.
     */
    public suspend fun <T : ToolArgs, R : ToolResult> execute(tool: Tool<T, R>, args: T): R? {
        // The id embeds the tool name and a running counter, so each call in one prefill gets a
        // unique id.
        val call = call(tool, args, id = "prefill-tool-${tool.name}-${counter++}")
        val result = environment.executeTool(call)

        // The call is recorded before its result, keeping each pair adjacent and in order.
        recorded.add(call)
        recorded.add(result.toMessage())

        // The cast is unchecked; a result of another type fails only where the caller uses it.
        @Suppress("UNCHECKED_CAST")
        return result.result as R?
    }

    /**
     * Find calls to [tool] in the conversation, and decode them.
     */
    public fun <T : ToolArgs> calls(tool: Tool<T, *>): List<T> = prompt.messages
        .filterIsInstance<Message.Tool.Call>()
        .filter { message -> message.tool == tool.name }
        .map { message -> Json.decodeFromString<JsonObject>(message.content).let { args -> tool.decodeArgs(args.toString()) } }

    /**
     * If a call [result] with [call] corresponds to [tool], execute
     * [body], with the decoded arguments and result.
     */
    public suspend fun <T : ToolArgs, R : ToolResult> ifCall(
        tool: Tool<T, R>,
        call: Message.Tool.Call,
        result: ReceivedToolResult,
        body: suspend PrefillDSL.(T, R) -> Unit
    ) {
        if (call.tool != tool.name) return
        // A result with a different id belongs to another call and is ignored.
        if (result.id != call.id) return
        if (result.result == null) return

        val args = Json.decodeFromString<JsonObject>(call.content).let { tool.decodeArgs(it.toString()) }
        @Suppress("UNCHECKED_CAST")
        body(args, result.result as R)
    }
}
