/*
 * Holds one license's quota as a serializable record, with credit amounts stored as BigDecimal
 * values written through BigDecimalSerializer.
 */
package ai.grazie.quota

import ai.grazie.license.LicenseID
import ai.grazie.utils.json.BigDecimalSerializer
import ai.grazie.utils.mpp.time.Timestamp
import ai.grazie.utils.multiplatform.SafeJsExport
import java.math.BigDecimal
import kotlinx.serialization.Serializable

/**
 * tariffQuota and topUpQuota default to null, so callers may leave them out; until is nullable but
 * has no default.
 */
@Serializable
@SafeJsExport
data class QuotaV2(
    val license: LicenseID,
    @Serializable(with = BigDecimalSerializer::class)
    val current: BigDecimal,
    @Serializable(with = BigDecimalSerializer::class)
    val maximum: BigDecimal,
    val until: Timestamp?,
    val quotaID: QuotaID,
    val tariffQuota: QuotaDetails? = null,
    val topUpQuota: QuotaDetails? = null,
)
