package ai.grazie.license

import ai.grazie.utils.StringValueClassSerializer
import ai.grazie.utils.mpp.time.Timestamp
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * The kind of a licence, written as its [id] "product/plan", e.g. "jetbrains-ai/individual/pro".
 */
@SafeJsExport
@Serializable(with = LicenseType.Serializer::class)
public data class LicenseType(public val id: String) {
    /** Whether this is an AI licence granted outside the subscription plans (ids under "ail/"). */
    public fun isAIL(): Boolean = id.startsWith("ail/")

    /**
     * Returns the bare id, so logs and string templates show the same text the serializer writes.
     */
    override fun toString(): String = id

    /**
     * A LicenseType is written as its plain id string, not as an object with an "id" field.
     */
    public object Serializer : StringValueClassSerializer<LicenseType>("LicenseType", { LicenseType(it) }, { it.id })

    public object JetBrainsAI {
        public object Individual : Plans("jetbrains-ai/individual")
        public object Organizational : Plans("jetbrains-ai/organizational")

        /** The plans offered both to individuals and to organizations. */
        public abstract class Plans(prefix: String) {
            /**
             * Each id is the prefix, a slash and the plan. For example, Individual.pro is
             * "jetbrains-ai/individual/pro". LicenseType is a data class, so a decoded value
             * equals these constants.
             */
            public val EAP: LicenseType = LicenseType("$prefix/eap")
            public val trial: LicenseType = LicenseType("$prefix/trial")
            public val lite: LicenseType = LicenseType("$prefix/lite")
            public val pro: LicenseType = LicenseType("$prefix/pro")
            public val ultimate: LicenseType = LicenseType("$prefix/ultimate")
            public val freeTier: LicenseType = LicenseType("$prefix/free-tier")
            public val riderNext: LicenseType = LicenseType("$prefix/rider-next")
            public val riderNextTrial: LicenseType = LicenseType("$prefix/rider-next-trial")
            public val airPreview: LicenseType = LicenseType("$prefix/air-preview")
        }
    }

    /**
     * None of these ids start with "ail/", so isAIL() is false for all of them.
     */
    public object IdeServices {
        public val prepaid: LicenseType = LicenseType("ide-services/prepaid")
        public val prepaidTrial: LicenseType = LicenseType("ide-services/prepaid-trial")
        public val payAsYouGo: LicenseType = LicenseType("ide-services/pay-as-you-go")
        public val payAsYouGoTrial: LicenseType = LicenseType("ide-services/pay-as-you-go-trial")
        public val cloudPrepaid: LicenseType = LicenseType("ide-services/cloud-prepaid")
        public val cloudPrepaidTrial: LicenseType = LicenseType("ide-services/cloud-prepaid-trial")
        public val cloudPayAsYouGo: LicenseType = LicenseType("ide-services/cloud-pay-as-you-go")
        public val cloudPayAsYouGoTrial: LicenseType = LicenseType("ide-services/cloud-pay-as-you-go-trial")
    }

    public object TeamCity {
        public val cloud: LicenseType = LicenseType("teamcity/cloud")
        public val cloudTrial: LicenseType = LicenseType("teamcity/cloud-trial")
        public val onPremise: LicenseType = LicenseType("teamcity/on-premise")
    }

    /**
     * This empty companion lets extensions be declared on LicenseType.Companion.
     */
    public companion object
}

/**
 * What every licence tells: its id and type, when it runs, and whether it was stopped.
 */
public interface BaseLicense {
    public val licenseId: LicenseID
    public val type: LicenseType
    public val since: Timestamp
    /**
     * A null value means the licence has no end date, and valid treats it as never expiring.
     */
    public val till: Timestamp?
    public val cancelled: Boolean
    public val suspended: Boolean
    public val outdated: Boolean

    /** In force now: not cancelled, suspended or outdated, and not past [till] (no end date means no expiry). */
    public val valid: Boolean
        get() = !cancelled && !suspended && !outdated && till.let { it == null || it > Timestamp.now() }
}

/**
 * A licence agreement by [id] and [version].
 */
public interface BaseLicenseAgreementInfo {
    public val id: String
    public val version: String
}
