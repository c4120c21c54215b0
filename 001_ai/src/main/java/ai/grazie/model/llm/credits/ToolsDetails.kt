/*
 * Serializable holder of optional web fetch and search prices, with amount defaulting to zero.
 */
package ai.grazie.model.llm.credits

import kotlinx.serialization.Serializable

@Serializable
data class ToolsDetails(
    val serverToolWebFetchPrice: Double? = null,
    val serverToolWebSearchPrice: Double? = null,
    val amount: Double = 0.0
)
