package ai.grazie.gec.model.settings

import ai.grazie.nlp.langs.Language
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * The [settings] offered for texts in [language].
 */
@SafeJsExport
@Serializable
public data class LanguageSettings(val language: Language, val settings: List<Setting>)
