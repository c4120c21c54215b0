/*
 * Serializable generation prices: output and thinking prices default to null, amount to zero.
 */
package ai.grazie.model.llm.credits

import kotlinx.serialization.Serializable

@Serializable
public data class GenerationDetails(
    public val outputPrice: Double? = null,
    public val thinkingPrice: Double? = null,
    public val amount: Double = 0.0
)
