/*
 * Serializable tool shape: a type string wrapping a definition with name, description and
 * free-form JSON parameters.
 */
package ai.solromex.prompt.executor.ollama.client.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * A DTO representation of a tool.
 */
@Serializable
internal data class OllamaToolDTO(
    val type: String,
    val function: Definition
) {
    /**
     * Parameters stay a raw JsonElement, so any schema shape serializes as given.
     */
    @Serializable
    data class Definition(
        val name: String,
        val description: String,
        val parameters: JsonElement
    )
}
