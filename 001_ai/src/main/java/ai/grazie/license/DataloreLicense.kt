/*
 * Defines a serializable license record that adds a license name and a seat count to the fields
 * that License requires. The companion's invoke builds one from a raw id string and leaves the
 * three status flags false unless they are given.
 */
package ai.grazie.license

import ai.grazie.utils.mpp.time.Timestamp
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SafeJsExport
@SerialName("ai.grazie.license.DataloreLicense")
@Serializable
public data class DataloreLicense(
    override val licenseId: LicenseID,
    override val type: LicenseType,
    override val since: Timestamp,
    override val till: Timestamp,
    public val licenseName: String,
    public val seats: Int,
    override val cancelled: Boolean,
    override val suspended: Boolean,
    override val outdated: Boolean,
) : License() {
    public companion object {
        /**
         * This takes a String id, so DataloreLicense("42", ...) resolves here and stores LicenseID
         * "dl:42". Passing a LicenseID calls the constructor instead and keeps the id unprefixed.
         */
        public operator fun invoke(
            licenseId: String,
            type: LicenseType,
            since: Timestamp,
            till: Timestamp,
            licenseName: String,
            seats: Int,
            cancelled: Boolean = false,
            suspended: Boolean = false,
            outdated: Boolean = false,
        ): DataloreLicense = DataloreLicense(
            LicenseID("dl:$licenseId"),
            type, since, till, licenseName, seats, cancelled, suspended, outdated
        )
    }
}
