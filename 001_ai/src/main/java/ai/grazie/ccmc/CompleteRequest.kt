package ai.grazie.ccmc

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/** A text to complete: its [prefix] and the [context] it is written in. */
@Serializable
@SafeJsExport
data class CompleteRequest(
    val prefix: String,
    val context: List<Context> = emptyList(),
)
