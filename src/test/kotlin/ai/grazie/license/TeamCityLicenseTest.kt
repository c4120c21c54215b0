/*
 * Checks when a TeamCityLicense counts as valid and that it survives a JSON round trip. The
 * license helper fills every constructor argument, so each assertion changes a single field
 * against a default licence that started an hour ago, ends in an hour, is not cancelled and has no
 * upgrade due date.
 */
package ai.grazie.license

import ai.grazie.utils.mpp.time.Timestamp
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class TeamCityLicenseTest {
    /**
     * Read once per test instance, so every license call within a test shares the same reference
     * time.
     */
    private val now = System.currentTimeMillis()
    private val hour = 3_600_000L

    private fun license(
        type: LicenseType = LicenseType.TeamCity.cloud,
        since: Long = now - hour,
        till: Long? = now + hour,
        cancelled: Boolean = false,
        upgradeDueDate: Long? = null,
    ) = TeamCityLicense(LicenseID("tc-1"), type, "TeamCity", Timestamp(since), till?.let(::Timestamp), cancelled, false, 7L, upgradeDueDate?.let(::Timestamp))

    @Test
    fun `a licence is valid only from its start until its end, uncancelled, and on premise only before its upgrade date`() {
        assertTrue(license().valid)
        assertFalse(license(till = now - 1).valid)
        assertFalse(license(since = now + hour).valid)
        assertFalse(license(cancelled = true).valid)
        // An on-premise licence with no upgrade due date is invalid even inside its dates.
        assertFalse(license(type = LicenseType.TeamCity.onPremise).valid)
        assertFalse(license(type = LicenseType.TeamCity.onPremise, upgradeDueDate = now - 1).valid)
        assertTrue(license(type = LicenseType.TeamCity.onPremise, upgradeDueDate = now + hour).valid)

        // Encodes and decodes through the License base serializer, and the result must come back
        // equal to a freshly built default licence.
        val decoded = ai.grazie.utils.json.JSON.Default.parse(License.serializer(), ai.grazie.utils.json.JSON.Default.string(License.serializer(), license()))
        assertEquals(license(), decoded)
    }
}
