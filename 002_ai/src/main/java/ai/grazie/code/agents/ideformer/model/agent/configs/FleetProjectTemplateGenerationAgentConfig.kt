/*
 * Serializable agent settings: an LLM configuration plus a required block of loop limits.
 */
package ai.grazie.code.agents.ideformer.model.agent.configs

import ai.grazie.code.agents.ideformer.model.llm.GrazieLLMConfig
import kotlinx.serialization.Serializable

@Serializable
data class FleetProjectTemplateGenerationAgentConfig(
    override val llmConfig: GrazieLLMConfig,
    val agentConfig: Config,
) : IdeFormerAgentConfig {
    /**
     * Fields absent when decoding default to 10 and 10000.
     */
    @Serializable
    data class Config(
        val maxAgentIterations: Int = 10,
        val maxRecursionLimit: Int = 10000,
    )
}
