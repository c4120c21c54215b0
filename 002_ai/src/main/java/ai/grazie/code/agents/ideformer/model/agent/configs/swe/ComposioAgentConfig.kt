/*
 * Holds serializable agent settings: the LLM config the interface requires and a working directory
 * kept as a plain string.
 */
package ai.grazie.code.agents.ideformer.model.agent.configs.swe

import ai.grazie.code.agents.ideformer.model.agent.configs.IdeFormerAgentConfig
import ai.grazie.code.agents.ideformer.model.llm.GrazieLLMConfig
import kotlinx.serialization.Serializable

@Serializable
data class ComposioAgentConfig(
    override val llmConfig: GrazieLLMConfig,
    val workingDirectory: String,
) : IdeFormerAgentConfig {
    /**
     * The empty companion object lets code elsewhere attach extension members to
     * ComposioAgentConfig.Companion.
     */
    companion object
}
