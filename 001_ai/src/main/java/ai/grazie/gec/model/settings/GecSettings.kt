package ai.grazie.gec.model.settings

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * The settings the service offers ([structure]) with the user's choices among them.
 */
@SafeJsExport
@Serializable
public data class GecSettings(val structure: SettingStructure, val userSettings: UserSettings)
