/*
 * Holds per-language settings, style profiles and a default profile id as one serializable value,
 * with equality and hashing based on array contents.
 */
package ai.grazie.gec.model.settings

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

@SafeJsExport
@Serializable
public data class SettingStructure(
    val settings: Array<LanguageSettings>,
    val styles: Array<StyleProfile>,
    val defaultProfileId: String = defaultProfileId()
) {
    // Arrays are compared by content rather than by reference.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SettingStructure) return false
        if (defaultProfileId != other.defaultProfileId) return false
        if (!settings.contentEquals(other.settings)) return false
        return styles.contentEquals(other.styles)
    }

    /**
     * Folds both arrays' content hashes and the id with multiplier 31, so instances that equals
     * treats as equal hash the same.
     */
    override fun hashCode(): Int {
        var result = settings.contentHashCode()
        result = 31 * result + styles.contentHashCode()
        result = 31 * result + defaultProfileId.hashCode()
        return result
    }

    public companion object {
        /**
         * Supplies the constructor default, also used when deserialized data omits the id.
         */
        public fun defaultProfileId(): String = "Unspecified"
    }
}
