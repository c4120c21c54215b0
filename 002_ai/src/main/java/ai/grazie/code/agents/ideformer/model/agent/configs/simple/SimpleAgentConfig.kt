/*
 * Declares the serializable sealed contract for simple agent configs, which adds an optional
 * system prompt and an iteration cap to the inherited LLM setting.
 */
package ai.grazie.code.agents.ideformer.model.agent.configs.simple

import ai.grazie.code.agents.core.model.agent.AgentSystemPrompt
import ai.grazie.code.agents.ideformer.model.agent.configs.IdeFormerAgentConfig
import ai.grazie.code.agents.ideformer.model.llm.LLMConfig
import kotlinx.serialization.Serializable

@Serializable
public sealed interface SimpleAgentConfig : IdeFormerAgentConfig {
    override val llmConfig: LLMConfig

    /**
     * Nullable, so a config may carry no system prompt at all.
     */
    public val systemPrompt: AgentSystemPrompt?
    public val maxAgentIterations: Int

    public companion object
}
