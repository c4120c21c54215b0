package ai.grazie.quota

import ai.grazie.license.LicenseID
import ai.grazie.utils.mpp.money.Credit
import ai.grazie.utils.mpp.time.Timestamp
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/** The id of a quota. */
@SafeJsExport
@Serializable
@JvmInline
public value class QuotaID(public val id: String) {
    /**
     * Returns the bare id, so string templates show it without the wrapper.
     */
    override fun toString(): String = id
}

/**
 * The credits of a licence: [current] spent of [maximum] until [until], with the parts from the tariff and
 * from top-ups.
 */
@Deprecated("Use QuotaV2")
@SafeJsExport
@Serializable
public data class Quota(
    val license: LicenseID,
    val current: Credit,
    val maximum: Credit,
    val until: Timestamp?,
    val quotaID: QuotaID,
    val tariffQuota: QuotaDetails? = null,
    val topUpQuota: QuotaDetails? = null,
) {
    /** One part of a quota: [current] spent of [maximum], [available] left. */
    @Serializable
    public data class QuotaDetails(val current: Credit, val maximum: Credit, val available: Credit)
}
