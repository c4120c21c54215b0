/*
 * Declares a serializable sealed config type whose implementations each supply an LLM config plus
 * one shared block of simple settings.
 */
package ai.grazie.code.agents.ideformer.model.agent.configs.simple_v2

import ai.grazie.code.agents.core.model.agent.AgentSystemPrompt
import ai.grazie.code.agents.ideformer.model.agent.configs.EarlyStoppingMethod
import ai.grazie.code.agents.ideformer.model.agent.configs.IdeFormerAgentConfig
import ai.grazie.code.agents.ideformer.model.llm.LLMConfig
import kotlinx.serialization.Serializable

@Serializable
sealed interface SimpleAgentV2Config : IdeFormerAgentConfig {
    override val llmConfig: LLMConfig
    val simpleConfig: SimpleConfig

    /**
     * Every field has a default, so decoding fills in any missing key; an empty object gives a
     * null system prompt, both limits at 50 and FORCE.
     */
    @Serializable
    data class SimpleConfig(
        val systemPrompt: AgentSystemPrompt? = null,
        val maxChatIterations: Int = 50,
        val maxToolCallingIterations: Int = 50,
        val earlyStoppingMethod: EarlyStoppingMethod = EarlyStoppingMethod.FORCE,
    )
}
