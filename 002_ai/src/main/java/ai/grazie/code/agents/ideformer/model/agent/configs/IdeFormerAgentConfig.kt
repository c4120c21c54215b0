/*
 * Extends the core agent config contract so every implementer supplies an LLM configuration.
 */
package ai.grazie.code.agents.ideformer.model.agent.configs

import ai.grazie.code.agents.core.model.agent.AIAgentConfig
import ai.grazie.code.agents.ideformer.model.llm.LLMConfig

interface IdeFormerAgentConfig : AIAgentConfig {
    val llmConfig: LLMConfig
}
