package ai.grazie.gec.model

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * A [sentence] with its corrected versions; no [corrections] means nothing was found to correct.
 */
@SafeJsExport
@Serializable
public data class SentenceWithCorrections(val sentence: String, val corrections: List<String>)
