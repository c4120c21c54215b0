package ai.grazie.gec.model.request

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * What the calling client can show, so answers can leave out what it cannot.
 */
@SafeJsExport
@Serializable
public enum class ClientAbility {
    /**
     * Serialized by constant name, so renaming one changes the values that are exchanged.
     */
    ActionSuggestions, StyleProfiles
}
