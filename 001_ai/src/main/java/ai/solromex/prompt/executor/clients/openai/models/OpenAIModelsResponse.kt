package ai.solromex.prompt.executor.clients.openai.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Represents a response containing information about the models available in the OpenAI API.
 *
 * @property data A list of models available in this [data] object.
 * @property objectType A string representing the type of the object.
 */
@Serializable
public data class OpenAIModelsResponse(
    public val data: List<OpenAIModel>,
    @SerialName("object")
    public val objectType: String
) {
    /**
     * An empty companion lets callers declare extension members on the type itself, such as
     * OpenAIModelsResponse.someFactory(), without an instance.
     */
    public companion object
}
