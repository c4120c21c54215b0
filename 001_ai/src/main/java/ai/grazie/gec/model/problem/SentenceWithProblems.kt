package ai.grazie.gec.model.problem

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * A [sentence] with the [problems] found in it, their ranges relative to the sentence.
 */
@SafeJsExport
@Serializable
public data class SentenceWithProblems(val sentence: String, val problems: List<Problem>)
