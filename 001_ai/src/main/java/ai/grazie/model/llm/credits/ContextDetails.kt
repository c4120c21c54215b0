/*
 * Holds serializable price figures and an amount for a context, where each price may be null and
 * the amount defaults to zero.
 */
package ai.grazie.model.llm.credits

import kotlinx.serialization.Serializable

@Serializable
public data class ContextDetails(
    val inputPrice: Double? = null,
    val cacheReadPrice: Double? = null,
    val cacheWritePrice: Double? = null,
    val cacheWriteEphemeral5mPrice: Double? = null,
    val cacheWriteEphemeral1hPrice: Double? = null,
    val amount: Double = 0.0,
)
