package ai.grazie.code.agents.core.model.message

import kotlinx.serialization.Serializable

/**
 * The outcome of the tool call [toolCallId] of [toolName], told to the agent [agentId] as [message].
 */
@Serializable
public abstract class EnvironmentToolResultToAgentContent {
    /**
     * AIAgent passes the call's own toolCallId here. It is null when the agent sent none.
     */
    public abstract val toolCallId: String?
    public abstract val toolName: String
    public abstract val agentId: String
    public abstract val message: String
}
