/*
 * Defines a serializable license record with a validity window, cancellation and suspension flags,
 * and an optional customer code; a companion factory builds it from a plain string ID.
 */
package ai.grazie.license

import ai.grazie.utils.mpp.time.Timestamp
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * The fixed serial name keeps the encoded type tag stable even if the Kotlin class is renamed or
 * moved.
 */
@Serializable
@SafeJsExport
@SerialName("ai.grazie.license.DMTLicense")
@JsonClassDiscriminator("_type")
data class DMTLicense(
    override val licenseId: LicenseID,
    override val type: LicenseType,
    override val since: Timestamp,
    override val till: Timestamp?,
    override val cancelled: Boolean,
    override val suspended: Boolean,
    val customerCode: Long?,
) : License() {
    /**
     * This type always reports false here, whatever till holds.
     */
    override val outdated: Boolean = false

    companion object {
        /**
         * Lets callers write DMTLicense("id", ...) with a raw string, which is wrapped in
         * LicenseID before calling the primary constructor.
         */
        operator fun invoke(
            licenseId: String,
            type: LicenseType,
            since: Timestamp,
            till: Timestamp?,
            cancelled: Boolean,
            suspended: Boolean,
            customerCode: Long?,
        ) = DMTLicense(
            LicenseID(licenseId),
            type, since, till, cancelled, suspended, customerCode
        )
    }
}
