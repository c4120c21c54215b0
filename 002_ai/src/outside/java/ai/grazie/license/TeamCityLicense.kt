/*
 * Serializable license record under a fixed serial name, whose validity adds a start-time check,
 * and an upgrade-date check for on-premise licenses, to the parent's own check.
 */
package ai.grazie.license

import ai.grazie.utils.mpp.time.Timestamp
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Suppress("MemberVisibilityCanBePrivate")
@SafeJsExport
@Serializable
@SerialName("ai.grazie.license.TeamCityLicense")
public data class TeamCityLicense(
    override val licenseId: LicenseID,
    override val type: LicenseType,
    public val productName: String,
    override val since: Timestamp,
    override val till: Timestamp?,
    override val cancelled: Boolean,
    override val suspended: Boolean,
    public val customerCode: Long?,
    public val upgradeDueDate: Timestamp? = null
) : License() {
    public companion object;

    /**
     * Starts false; only this class can set it, and nothing here does.
     */
    override var outdated: Boolean = false
        private set

    // On-premise licenses additionally require an upgrade due date that has not passed yet
    public override val valid: Boolean
        get() {
            // An on-premise license with a null upgradeDueDate, or one not after now, fails here;
            // other types skip this check.
            val isUpgradeValid = if (type == LicenseType.TeamCity.onPremise) upgradeDueDate != null && upgradeDueDate > Timestamp.now() else true
            // A since equal to now still fails, because the comparison is strict.
            return isUpgradeValid && since < Timestamp.now() && super.valid
        }
}
