/*
 * Holds three BigDecimal quota amounts in a kotlinx-serializable data class, with each field
 * encoded through BigDecimalSerializer.
 */
package ai.grazie.quota

import ai.grazie.utils.json.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.Serializable

/**
 * The three values are never checked against each other, so available is not derived from maximum
 * and current.
 */
@Serializable
public data class QuotaDetails(
    @Serializable(BigDecimalSerializer::class)
    public val current: BigDecimal,

    @Serializable(BigDecimalSerializer::class)
    public val maximum: BigDecimal,

    @Serializable(BigDecimalSerializer::class)
    public val available: BigDecimal,
)
