/*
 * Serializable credit breakdown into context, generation and tools sections under those serial
 * names; tools is optional and defaults to null.
 */
package ai.grazie.model.llm.credits

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CreditsDetails(
    @SerialName("context")
    val contextDetails: ContextDetails,
    @SerialName("generation")
    val generationDetails: GenerationDetails,
    @SerialName("tools")
    val toolsDetails: ToolsDetails? = null
)
