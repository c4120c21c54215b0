/*
 * Pairs a Grazie LLM setup with the shared simple settings as one serializable V2 agent config.
 */
package ai.grazie.code.agents.ideformer.model.agent.configs.simple_v2

import ai.grazie.code.agents.ideformer.model.llm.GrazieLLMConfig
import kotlinx.serialization.Serializable

@Serializable
public data class GrazieSimpleAgentV2Config(
    override val llmConfig: GrazieLLMConfig = GrazieLLMConfig(),
    override val simpleConfig: SimpleAgentV2Config.SimpleConfig,
) : SimpleAgentV2Config {
    public companion object
}
