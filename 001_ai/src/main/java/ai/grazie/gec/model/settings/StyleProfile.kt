package ai.grazie.gec.model.settings

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * A named set of chosen setting [values] by setting id; settings it does not name keep their defaults.
 */
@SafeJsExport
@Serializable
public data class StyleProfile(val id: String, val values: Map<String, Setting.Value> = emptyMap())
