/*
 * Serializable agent settings: the LLM config defaults to a fresh GrazieLLMConfig, so only
 * agentConfig is required when constructing or deserializing.
 */
package ai.grazie.code.agents.ideformer.model.agent.configs

import ai.grazie.code.agents.ideformer.model.llm.GrazieLLMConfig
import kotlinx.serialization.Serializable

@Serializable
data class RedCodeFixingAgentConfig(override val llmConfig: GrazieLLMConfig = GrazieLLMConfig(), val agentConfig: Config) : IdeFormerAgentConfig {
  /**
   * Every field has a default, so an empty object yields 50 chat iterations, 50 tool-calling
   * iterations, GENERATE stopping and a 10,000 recursion limit.
   */
  @Serializable
  data class Config(
    val maxChatIterations: Int = 50,
    val maxToolCallingIterations: Int = 50,
    val earlyStoppingMethod: EarlyStoppingMethod = EarlyStoppingMethod.GENERATE,
    val maxRecursionLimit: Int = 10_000
  )
}
