package ai.grazie.gec.model.settings

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * A user's style [profiles] and the id of the one the checks use.
 */
@SafeJsExport
@Serializable
public data class UserSettings(val profiles: List<StyleProfile>, val activeProfileId: String)
