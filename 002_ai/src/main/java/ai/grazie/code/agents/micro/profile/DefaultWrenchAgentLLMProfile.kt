/*
 * Fixed profile that maps every LLMSize tier to one JetBrainsAIModels entry and returns a further
 * fixed model as structuredModel.
 */
package ai.grazie.code.agents.micro.profile

import ai.jetbrains.code.prompt.llm.JetBrainsAIModels
import ai.solromex.prompt.llm.LLModel

public object DefaultWrenchAgentLLMProfile : AgentLLMProfile {
    override fun getLLM(size: LLMSize): LLModel {
        // The when is exhaustive over the sealed LLMSize, so a new size will not compile until it
        // is mapped here.
        return when (size) {
            LLMSize.Large -> JetBrainsAIModels.Anthropic_Sonnet_4_via_JBAI
            LLMSize.Medium -> JetBrainsAIModels.Google_Flash2_0_via_JBAI
            LLMSize.Small -> JetBrainsAIModels.OpenAI_GPT4_1_Mini_via_JBAI
        }
    }

    override val structuredModel: LLModel
        get() = JetBrainsAIModels.OpenAI_GPT4_1_via_JBAI
}
