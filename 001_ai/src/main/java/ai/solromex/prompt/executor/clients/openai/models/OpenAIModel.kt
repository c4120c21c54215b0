package ai.solromex.prompt.executor.clients.openai.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A model in the list of available models: its id, creation time in epoch seconds and owner.
 */
@Serializable
public data class OpenAIModel(
    public val id: String,
    @SerialName("object")
    public val objectType: String,
    public val created: Long,
    @SerialName("owned_by")
    public val ownedBy: String
)
