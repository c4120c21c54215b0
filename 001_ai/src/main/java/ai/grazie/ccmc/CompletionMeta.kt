/*
 * Serializable metadata for one completion: raw text, optional stop and skip reasons,
 * token-healing prefix and tokens, with snake_case JSON keys set through SerialName.
 */
package ai.grazie.ccmc

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields left out of the input decode to null, or to an empty token list.
 */
@Serializable
@SafeJsExport
data class CompletionMeta(
    @SerialName("raw_completion")
    val rawCompletion: String,
    @SerialName("stop_reason")
    val stopReason: StopReason? = null,
    @SerialName("skip_reason")
    val skipReason: SkipReason? = null,
    @SerialName("token_healing_prefix")
    val tokenHealingPrefix: String? = null,
    val tokens: List<String> = emptyList(),
)
