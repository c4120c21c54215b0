/*
 * Serializable settings for an error-fixing agent, supplying the llmConfig that
 * IdeFormerAgentConfig requires.
 */
package ai.grazie.code.agents.ideformer.model.agent.configs

import ai.grazie.code.agents.ideformer.model.llm.GrazieLLMConfig
import kotlinx.serialization.Serializable

@Serializable
internal data class ErrorFixingAgentConfig(
    override val llmConfig: GrazieLLMConfig,
    val maxAgentIterations: Int = 50,
) : IdeFormerAgentConfig
