/*
 * Serializable agent settings pairing an LLM configuration with an iteration cap, implementing the
 * IdeFormerAgentConfig contract.
 */
package ai.grazie.code.agents.ideformer.model.agent.configs

import ai.grazie.code.agents.ideformer.model.llm.GrazieLLMConfig
import kotlinx.serialization.Serializable

/**
 * When decoding, maxAgentIterations falls back to 50 if the input omits it.
 */
@Serializable
data class ProjectGenerationAgentConfig(
    override val llmConfig: GrazieLLMConfig,
    val maxAgentIterations: Int = 50,
) : IdeFormerAgentConfig
