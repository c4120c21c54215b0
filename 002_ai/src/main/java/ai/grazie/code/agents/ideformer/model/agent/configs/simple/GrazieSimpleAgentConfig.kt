package ai.grazie.code.agents.ideformer.model.agent.configs.simple

import ai.grazie.code.agents.core.model.agent.AgentSystemPrompt
import ai.grazie.code.agents.ideformer.model.llm.GrazieLLMConfig
import kotlinx.serialization.Serializable

/**
 * Simple configuration for Grazie AI API.
 */
@Serializable
data class GrazieSimpleAgentConfig(
    override val llmConfig: GrazieLLMConfig,
    override val systemPrompt: AgentSystemPrompt? = null,
    override val maxAgentIterations: Int = 10,
) : SimpleAgentConfig
