/*
 * Serializable message content that initializes an agent's environment, carrying the agent id, a
 * message and the IdeFormer agent configuration.
 */
package ai.grazie.code.agents.ideformer.model.message

import ai.grazie.code.agents.core.model.message.EnvironmentInitializeToAgentContent
import ai.grazie.code.agents.ideformer.model.agent.configs.IdeFormerAgentConfig
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * Encoding or decoding fails unless the serializers module in use registers a contextual
 * serializer for IdeFormerAgentConfig.
 */
@Serializable
public data class IdeFormerEnvironmentInitializeMessageContent(
    override val agentId: String,
    override val message: String,

    // Context since IdeFormerAgentConfig is abstract
    @Contextual
    val config: IdeFormerAgentConfig
) : EnvironmentInitializeToAgentContent() {

    public companion object
}
