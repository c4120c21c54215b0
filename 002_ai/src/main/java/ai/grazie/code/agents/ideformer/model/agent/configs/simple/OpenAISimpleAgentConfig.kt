package ai.grazie.code.agents.ideformer.model.agent.configs.simple

import ai.grazie.code.agents.core.model.agent.AgentSystemPrompt
import ai.grazie.code.agents.ideformer.model.llm.OpenAILLMConfig
import kotlinx.serialization.Serializable

/**
 * Simple configuration for OpenAI API.
 */
@Serializable
data class OpenAISimpleAgentConfig(
    override val llmConfig: OpenAILLMConfig,
    override val systemPrompt: AgentSystemPrompt? = null,
    override val maxAgentIterations: Int = 10,
) : SimpleAgentConfig
