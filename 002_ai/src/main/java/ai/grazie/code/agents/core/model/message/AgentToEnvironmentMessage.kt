package ai.grazie.code.agents.core.model.message

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * A message the agent sends to its environment: a tool call to run, or the end of the session.
 * Read with [AgentToEnvironmentMessageDeserializer], which tells the kinds apart by their `type`.
 */
@Serializable(with = AgentToEnvironmentMessageDeserializer::class)
public sealed class AgentToEnvironmentMessage {
    /**
     * Chosen when type is "tool_call". The call itself is read from content.
     */
    @Serializable
    public data class ToolCall(val content: AgentToolCallToEnvironmentContent) : AgentToEnvironmentMessage()

    /**
     * Chosen when type is "termination". AIAgent.run returns content.message as the session's
     * answer.
     */
    @Serializable
    public data class Termination(val content: AgentTerminationToEnvironmentContent) : AgentToEnvironmentMessage()
}

/**
 * The agent [agentId] asks for the tool [toolName] with the arguments [toolArgs]; the reply names
 * the call by [toolCallId].
 */
@Serializable
public data class AgentToolCallToEnvironmentContent(
    val toolCallId: String? = null,
    val toolName: String,
    val agentId: String,
    val toolArgs: JsonObject,
)

/**
 * The agent's final answer, [message].
 */
@Serializable
public data class AgentTerminationToEnvironmentContent(val message: String)
