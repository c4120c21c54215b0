/*
 * Wraps a license id string, and its Serializer converts it to and from that string.
 */
package ai.grazie.license

import ai.grazie.utils.StringValueClassSerializer
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

@SafeJsExport
@Serializable(with = LicenseID.Serializer::class)
public data class LicenseID(val id: String) {
    public object Serializer : StringValueClassSerializer<LicenseID>("LicenseID", { LicenseID(it) }, { it.id })

    /**
     * Returns the bare id rather than the data-class form LicenseID(id=...).
     */
    override fun toString(): String = id
}
