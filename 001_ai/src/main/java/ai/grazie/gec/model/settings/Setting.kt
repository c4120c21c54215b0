package ai.grazie.gec.model.settings

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * A parameter of the checks, shown as [displayName], taking one of [values]; [default] until a
 * profile chooses another.
 */
@SafeJsExport
@Serializable
public data class Setting(val id: String, val displayName: String, val values: List<Value>, val default: Value) {
    /**
     * [id] is the only property, so two values are equal exactly when their ids are.
     */
    @Serializable
    public data class Value(val id: String)
}
