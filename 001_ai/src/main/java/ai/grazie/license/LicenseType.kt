/*
 * Decides whether a license may move from one LicenseType to another. A private table maps each
 * source type to the target types it may switch to. isUpgradeAllowed first applies two
 * unconditional shortcuts on the source type, then falls back to a lookup in that table. The
 * shortcuts look only at the source, so the target type matters only in the table lookup.
 */
package ai.grazie.license

import ai.grazie.license.LicenseType.IdeServices
import ai.grazie.license.LicenseType.JetBrainsAI
import ai.grazie.license.LicenseType.TeamCity

/**
 * Keys are source types and values are the allowed targets. The relation is one-directional:
 * listing a target does not allow the reverse switch unless that target's own entry lists the
 * source. Most entries come in Individual/Organizational pairs with mirrored lists. No entry lists
 * its own key, so a same-type request such as pro to pro is refused by the lookup. Trial entries
 * omit freeTier while pro entries include it. The lite, airPreview, IdeServices and TeamCity
 * entries only allow switching to their paired counterpart.
 */
private val allowedUpgrades: Map<LicenseType, List<LicenseType>> =
    mapOf(
        JetBrainsAI.Individual.trial to listOf(
            JetBrainsAI.Organizational.trial,
            JetBrainsAI.Individual.pro,
            JetBrainsAI.Individual.ultimate,
            JetBrainsAI.Organizational.pro,
            JetBrainsAI.Organizational.ultimate
        ),

        JetBrainsAI.Organizational.trial to listOf(
            JetBrainsAI.Individual.trial,
            JetBrainsAI.Individual.pro,
            JetBrainsAI.Individual.ultimate,
            JetBrainsAI.Organizational.pro,
            JetBrainsAI.Organizational.ultimate,
        ),

        JetBrainsAI.Individual.lite to listOf(
            JetBrainsAI.Organizational.lite,
        ),

        JetBrainsAI.Organizational.lite to listOf(
            JetBrainsAI.Individual.lite
        ),

        JetBrainsAI.Individual.pro to listOf(
            JetBrainsAI.Organizational.pro,
            JetBrainsAI.Individual.trial,
            JetBrainsAI.Individual.freeTier,
            JetBrainsAI.Individual.ultimate,
            JetBrainsAI.Organizational.trial,
            JetBrainsAI.Organizational.freeTier,
            JetBrainsAI.Organizational.ultimate
        ),

        JetBrainsAI.Organizational.pro to listOf(
            JetBrainsAI.Individual.pro,
            JetBrainsAI.Individual.trial,
            JetBrainsAI.Individual.freeTier,
            JetBrainsAI.Individual.ultimate,
            JetBrainsAI.Organizational.trial,
            JetBrainsAI.Organizational.freeTier,
            JetBrainsAI.Organizational.ultimate
        ),

        JetBrainsAI.Individual.ultimate to listOf(
            JetBrainsAI.Organizational.ultimate,
            JetBrainsAI.Individual.pro,
            JetBrainsAI.Individual.trial,
            JetBrainsAI.Organizational.pro,
            JetBrainsAI.Organizational.trial,
        ),

        JetBrainsAI.Organizational.ultimate to listOf(
            JetBrainsAI.Individual.ultimate,
            JetBrainsAI.Individual.pro,
            JetBrainsAI.Individual.trial,
            JetBrainsAI.Organizational.pro,
            JetBrainsAI.Organizational.trial,
        ),

        JetBrainsAI.Individual.freeTier to listOf(
            JetBrainsAI.Organizational.freeTier,
            JetBrainsAI.Individual.pro,
            JetBrainsAI.Individual.ultimate,
            JetBrainsAI.Organizational.pro,
            JetBrainsAI.Organizational.ultimate,
        ),

        JetBrainsAI.Organizational.freeTier to listOf(
            JetBrainsAI.Individual.freeTier,
            JetBrainsAI.Individual.pro,
            JetBrainsAI.Individual.ultimate,
            JetBrainsAI.Organizational.pro,
            JetBrainsAI.Organizational.ultimate,
        ),

        JetBrainsAI.Individual.riderNext to listOf(
            JetBrainsAI.Organizational.riderNext,
            JetBrainsAI.Individual.riderNextTrial,
            JetBrainsAI.Organizational.riderNextTrial
        ),

        JetBrainsAI.Organizational.riderNext to listOf(
            JetBrainsAI.Individual.riderNext,
            JetBrainsAI.Individual.riderNextTrial,
            JetBrainsAI.Organizational.riderNextTrial
        ),

        JetBrainsAI.Individual.riderNextTrial to listOf(
            JetBrainsAI.Organizational.riderNextTrial,
            JetBrainsAI.Individual.riderNext,
            JetBrainsAI.Organizational.riderNext
        ),

        JetBrainsAI.Organizational.riderNextTrial to listOf(
            JetBrainsAI.Individual.riderNextTrial,
            JetBrainsAI.Individual.riderNext,
            JetBrainsAI.Organizational.riderNext
        ),

        JetBrainsAI.Individual.airPreview to listOf(
            JetBrainsAI.Organizational.airPreview,
        ),

        JetBrainsAI.Organizational.airPreview to listOf(
            JetBrainsAI.Individual.airPreview,
        ),

        IdeServices.prepaid to listOf(
            IdeServices.prepaidTrial,
        ),

        IdeServices.prepaidTrial to listOf(
            IdeServices.prepaid,
        ),

        IdeServices.payAsYouGo to listOf(
            IdeServices.payAsYouGoTrial,
        ),

        IdeServices.payAsYouGoTrial to listOf(
            IdeServices.payAsYouGo,
        ),

        IdeServices.cloudPayAsYouGo to listOf(
            IdeServices.cloudPayAsYouGoTrial,
        ),

        IdeServices.cloudPayAsYouGoTrial to listOf(
            IdeServices.cloudPayAsYouGo,
        ),

        IdeServices.cloudPrepaid to listOf(
            IdeServices.cloudPrepaidTrial,
        ),

        IdeServices.cloudPrepaidTrial to listOf(
            IdeServices.cloudPrepaid,
        ),

        TeamCity.cloud to listOf(
            TeamCity.cloudTrial
        ),

        TeamCity.cloudTrial to listOf(
            TeamCity.cloud
        ),
    )

/**
 * The checks run in order. A source for which isAIL() is true, or the source Individual.EAP,
 * passes for any target; otherwise the table decides. Example: from IdeServices.prepaid to
 * IdeServices.payAsYouGo, with isAIL() false for prepaid, the lookup finds only prepaidTrial and
 * returns false.
 */
fun LicenseType.Companion.isUpgradeAllowed(fromType: LicenseType, toType: LicenseType): Boolean {
    // Checked before the table, so a table entry for such a source is never consulted.
    if (fromType.isAIL()) {
        return true
    }

    // Individual.EAP has no table entry, so without this branch it would rely on isAIL() alone and
    // otherwise be refused for every target.
    if (fromType == JetBrainsAI.Individual.EAP) {
        return true
    }

    // A source with no entry in the table is refused for every target rather than causing an
    // error.
    val allowedTypes = allowedUpgrades[fromType] ?: return false

    // Plain membership test on the source's list; the order of targets inside the list has no
    // effect.
    return toType in allowedTypes
}
