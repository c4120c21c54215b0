/*
 * Serializable tool definition: only the name is required, while the description and parameters
 * default to null.
 */
package ai.grazie.model.llm.parameters

import kotlinx.serialization.Serializable

@Serializable
data class LLMToolDTO(
    val name: String,
    val description: String? = null,
    val parameters: LLMToolParametersDTO? = null,
)
