/*
 * Holds the settings for calling an OpenAI model as a serializable LLMConfig; only the key has no
 * default, and the numeric limits are checked when an instance is built.
 */
package ai.grazie.code.agents.ideformer.model.llm

import ai.grazie.code.agents.core.model.Temperature
import ai.grazie.code.agents.core.model.llm.OpenAIModel
import ai.grazie.code.agents.core.requirePositive
import ai.grazie.code.agents.ideformer.model.OpenAIAPIKey
import kotlinx.serialization.Serializable

@Serializable
data class OpenAILLMConfig(
    val apiKey: OpenAIAPIKey,
    val model: OpenAIModel = OpenAIModel.GPT_4O_MINI,
    val temperature: Temperature = Temperature.MIN,
    val maxRetries: Int = 2,
    val maxTokens: Int? = null,
    val toolChoice: String? = "auto",
    val timeout: Double? = null
) : LLMConfig() {
    init {
        requirePositive(maxRetries) { "Number of retries must be positive!" }
        // Unset limits are not validated
        requirePositive(maxTokens ?: 1) { "Token sampling limit must be positive!" }
        // Null is swapped for 1.0 only for this check, so a null timeout always passes and the
        // stored field stays null.
        requirePositive(timeout ?: 1.0) { "Timeout must be positive!" }
    }
}
