/*
 * Carries a customer's remaining credits and per-user top-up limit as a serializable value class.
 */
package ai.grazie.quota.topups

import ai.grazie.utils.json.BigDecimalSerializer
import ai.grazie.utils.multiplatform.SafeJsExport
import java.math.BigDecimal
import kotlinx.serialization.Serializable

/**
 * Each decimal amount uses BigDecimalSerializer; the free and paid credit splits default to null,
 * so input that lacks them still decodes.
 */
@Serializable
@SafeJsExport
data class CustomerInfo(
    val customerCode: Long,
    @Serializable(BigDecimalSerializer::class) val remainingCredits: BigDecimal,
    @Serializable(BigDecimalSerializer::class) val topUpLimitPerUser: BigDecimal,
    @Serializable(BigDecimalSerializer::class) val remainingFreeCredits: BigDecimal? = null,
    @Serializable(BigDecimalSerializer::class) val remainingPaidCredits: BigDecimal? = null
)
