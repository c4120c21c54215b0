/*
 * Holds serializable LLM request settings (model profile, client agent name and version, sampling
 * token cap and temperature), each with a default, and refuses to build with an invalid token cap.
 */
package ai.grazie.code.agents.ideformer.model.llm

import ai.grazie.code.agents.core.isPositive
import ai.grazie.code.agents.core.model.Temperature
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.profile.OpenAIProfileIDs
import kotlinx.serialization.Serializable

@Serializable
data class GrazieLLMConfig(
    val profile: LLMProfileID = OpenAIProfileIDs.Chat.GPT4oMini,
    val clientAgentName: String = "ideformer",
    val clientAgentVersion: String = "dev",
    val maxTokensToSample: Int = 256,
    val temperature: Temperature = Temperature.MAX
): LLMConfig() {
    init {
        // If isPositive returns false for the cap, require throws IllegalArgumentException, so no
        // instance with that value is created.
        require(isPositive(maxTokensToSample)) {
            "Token sampling limit must be positive!"
        }
    }
}
