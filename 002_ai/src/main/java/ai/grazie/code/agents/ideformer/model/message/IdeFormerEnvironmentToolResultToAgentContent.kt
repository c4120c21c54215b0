package ai.grazie.code.agents.ideformer.model.message

import ai.grazie.code.agents.core.model.message.EnvironmentToolResultToAgentContent
import kotlinx.serialization.Serializable

/**
 * A tool call's outcome as IdeFormer takes it: the call, the tool and the agent, and the text.
 */
@Serializable
public data class IdeFormerEnvironmentToolResultToAgentContent(
    override val toolCallId: String?,
    override val toolName: String,
    override val agentId: String,
    override val message: String,
) : EnvironmentToolResultToAgentContent()
