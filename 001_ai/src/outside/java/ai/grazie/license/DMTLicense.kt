/*
 * Holds a serializable license record that adds an optional customer code to the shared license
 * fields, with a factory that builds it from a plain string ID.
 */
package ai.grazie.license

import ai.grazie.utils.mpp.time.Timestamp
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SafeJsExport
@Serializable
@SerialName("ai.grazie.license.DMTLicense")
data class DMTLicense internal constructor(
    override val licenseId: LicenseID,
    override val type: LicenseType,
    override val since: Timestamp,
    override val till: Timestamp?,
    override val cancelled: Boolean,
    override val suspended: Boolean,
    val customerCode: Long?,
) : License() {
    /**
     * Not a constructor property, so it stays out of the data class's equals, hashCode, copy and
     * toString; it starts false and only this class can change it.
     */
    override var outdated: Boolean = false
        private set

    companion object {
        /**
         * Lets callers outside the module write DMTLicense("id", ...) despite the internal
         * constructor, wrapping the raw string in LicenseID.
         */
        operator fun invoke(
            licenseId: String,
            type: LicenseType,
            since: Timestamp,
            till: Timestamp?,
            cancelled: Boolean,
            suspended: Boolean,
            customerCode: Long?
        ): DMTLicense = DMTLicense(LicenseID(licenseId), type, since, till, cancelled, suspended, customerCode)
    }
}
