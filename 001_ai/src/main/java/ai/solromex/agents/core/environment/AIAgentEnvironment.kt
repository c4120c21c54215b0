package ai.solromex.agents.core.environment

import ai.solromex.agents.core.tools.ToolResult
import ai.solromex.prompt.message.Message

/**
 * Where an agent acts: it runs the tool calls of the model.
 */
public interface AIAgentEnvironment {
    /** Runs [toolCalls] in order and returns their results in the same order. */
    public suspend fun executeTools(toolCalls: List<Message.Tool.Call>): List<ReceivedToolResult>
}

/**
 * Runs one tool call.
 */
public suspend fun AIAgentEnvironment.executeTool(toolCall: Message.Tool.Call): ReceivedToolResult =
    executeTools(listOf(toolCall)).single()

/**
 * The result of the call [id] of [tool]: [content] is the text for the model, [result] the tool's
 * result, null when the call failed.
 */
public data class ReceivedToolResult(
    val id: String?,
    val tool: String,
    val content: String,
    val result: ToolResult?,
) {
    /** The message that gives this result to the model. */
    public fun toMessage(): Message.Tool.Result = Message.Tool.Result(id, tool, content)
}
