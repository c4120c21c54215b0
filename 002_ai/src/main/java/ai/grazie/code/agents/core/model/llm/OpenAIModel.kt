package ai.grazie.code.agents.core.model.llm

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An OpenAI chat model an agent can be configured with, written as the model id the API takes.
 */
@Serializable
public enum class OpenAIModel {
    /**
     * The wire value comes from SerialName, so renaming the constant leaves the JSON unchanged.
     */
    @SerialName("gpt-4o-mini")
    GPT_4O_MINI,
}
