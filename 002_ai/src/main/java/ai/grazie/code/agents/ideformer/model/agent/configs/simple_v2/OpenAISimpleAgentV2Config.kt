/*
 * Pairs an OpenAI LLM setup with the shared simple settings as one serializable V2 agent config.
 */
package ai.grazie.code.agents.ideformer.model.agent.configs.simple_v2

import ai.grazie.code.agents.ideformer.model.llm.OpenAILLMConfig
import kotlinx.serialization.Serializable

@Serializable
public data class OpenAISimpleAgentV2Config(
    override val llmConfig: OpenAILLMConfig,
    override val simpleConfig: SimpleAgentV2Config.SimpleConfig,
) : SimpleAgentV2Config {
    public companion object
}
