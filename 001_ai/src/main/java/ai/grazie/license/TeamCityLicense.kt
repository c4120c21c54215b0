/*
 * Models a TeamCity license as a serializable License subclass, and tightens the base validity
 * rules with a start-time check and an on-premise upgrade-deadline check.
 */
package ai.grazie.license

import ai.grazie.utils.mpp.time.Timestamp
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@JsonClassDiscriminator("_type")
@SerialName("ai.grazie.license.TeamCityLicense")
@Serializable
@SafeJsExport
public data class TeamCityLicense(
    public override val licenseId: LicenseID,
    public override val type: LicenseType,
    public val productName: String,
    public override val since: Timestamp,
    public override val till: Timestamp?,
    public override val cancelled: Boolean,
    public override val suspended: Boolean,
    public val customerCode: Long?,
    public val upgradeDueDate: Timestamp? = null
) : License() {
    /**
     * Starts false and can be set only inside this class.
     */
    public override var outdated: Boolean = false
        private set

    // On-premise licenses additionally need an upgrade due date that has not passed yet
    override val valid: Boolean
        get() {
            val isUpgradeValid = when (type) {
                // An on-premise license with no upgradeDueDate counts as invalid; every other type
                // passes this check.
                LicenseType.TeamCity.onPremise -> upgradeDueDate?.let {it > Timestamp.now()} ?: false
                else -> true
            }
            // Reads the clock on each access, so the result can change between calls.
            return isUpgradeValid && since < Timestamp.now() && super.valid
        }

    public companion object
}
