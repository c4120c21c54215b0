/*
 * Models a deprecated license agreement reference as a sealed serializable hierarchy, where JSON
 * selects Base or Extended through the "_type" field carrying "base" or "extended".
 */
package ai.grazie.license

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@SafeJsExport
@JsonClassDiscriminator("_type")
@Serializable
@Deprecated("The agreements concept is obsolete in the ai platform domain and will be removed in the future")
sealed class LicenseAgreementInfo : BaseLicenseAgreementInfo {
    /**
     * Holds just the id and version overridden from the agreement interface.
     */
    @Serializable
    @SerialName("base")
    @Deprecated("The agreements concept is obsolete in the ai platform domain and will be removed in the future")
    data class Base(
        override val id: String,
        override val version: String,
    ) : LicenseAgreementInfo()

    /**
     * Adds a url, so decoding an "extended" object needs id, version and url because none has a
     * default.
     */
    @Serializable
    @SerialName("extended")
    @Deprecated("The agreements concept is obsolete in the ai platform domain and will be removed in the future")
    data class Extended(
        override val id: String,
        override val version: String,
        val url: String,
    ) : LicenseAgreementInfo()
}
