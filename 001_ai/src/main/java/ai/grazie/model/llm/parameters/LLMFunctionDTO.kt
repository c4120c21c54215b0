/*
 * Serializable function description in which only the name is required, while the description and
 * parameters default to null.
 */
package ai.grazie.model.llm.parameters

import kotlinx.serialization.Serializable

@Serializable
public data class LLMFunctionDTO(
    val name: String,
    val description: String? = null,
    val parameters: LLMFunctionParametersDTO? = null,
)
