/*
 * Serializable metadata for one exported split: its type, language, code-engine version,
 * context-collection time in milliseconds, and whether collection failed, which defaults to false.
 */
package ai.grazie.code.features.common.cli.completion.context

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class CodeEngineSplitAndContextPayloadJson(
    val type: String,
    val language: String,
    @SerialName("ce-version")
    val codeEngineVersion: String,
    @SerialName("duration-ms")
    val collectingContextDurationMs: Long,
    @SerialName("failed")
    val failed: Boolean = false,
)
