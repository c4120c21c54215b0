/*
 * Carries a path, three text parts, a list of context items and a code-engine payload as one
 * serializable JSON record.
 */
package ai.grazie.code.features.common.cli.completion.context

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Kotlinx serialization maps contextItems to the JSON key "contexts" and codeEngine to
 * "code-engine", while the other fields keep their property names.
 */
@Serializable
data class SplitAndContextJson(
    val path: String,
    val prefix: String,
    val middle: String,
    val suffix: String,
    @SerialName("contexts") val contextItems: List<ContextItemJson>,
    @SerialName("code-engine") val codeEngine: CodeEngineSplitAndContextPayloadJson
)
