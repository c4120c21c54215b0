package ai.grazie.code.agents.ideformer.model.message

import ai.grazie.code.agents.core.model.message.EnvironmentInitializeToAgentMessage
import kotlinx.serialization.Serializable

/**
 * Starts an IdeFormer session: the strategy, the task and the agent config in [content].
 */
@Serializable
public data class IdeFormerEnvironmentToAgentInitializeMessage(
    val content: IdeFormerEnvironmentInitializeMessageContent
) : EnvironmentInitializeToAgentMessage()
