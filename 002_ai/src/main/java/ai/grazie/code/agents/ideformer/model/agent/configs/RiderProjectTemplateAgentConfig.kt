/*
 * Serializable agent configuration whose LLM settings default to a fresh GrazieLLMConfig, plus a
 * nested record of limits.
 */
package ai.grazie.code.agents.ideformer.model.agent.configs

import ai.grazie.code.agents.ideformer.model.llm.GrazieLLMConfig
import kotlinx.serialization.Serializable

@Serializable
data class RiderProjectTemplateAgentConfig(
    override val llmConfig: GrazieLLMConfig = GrazieLLMConfig(),
) : IdeFormerAgentConfig {

    /**
     * When these fields are omitted, agent iterations default to 50 and the recursion limit to
     * 10000.
     */
    @Serializable
    data class Config(
        val maxAgentIterations: Int = 50,
        val maxRecursionLimit: Int = 10000
    )
}
