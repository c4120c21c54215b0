/*
 * Serializable completion result carrying the completion text together with its CompletionMeta.
 */
package ai.grazie.ccmc

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

@Serializable
@SafeJsExport
data class CompleteResponse(
    val completion: String,
    val meta: CompletionMeta,
)
