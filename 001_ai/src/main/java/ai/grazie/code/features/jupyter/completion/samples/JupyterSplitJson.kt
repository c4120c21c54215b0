/*
 * Serializable form of a notebook split, read and written through kotlinx.serialization under
 * hyphenated JSON keys.
 */
package ai.grazie.code.features.jupyter.completion.samples

import ai.grazie.code.features.common.cli.completion.splitting.CodeEngineSplitPayloadJson
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * If the input has no code-engine key, decoding fills in CodeEngineSplitPayloadJson.DEFAULT. The
 * path stays a plain string here, not a Path.
 */
@Serializable
data class JupyterSplitJson(
    val path: String,
    @SerialName("prefix-cells") val prefixCells: List<JupyterSplitPrefixOrSuffix>,
    @SerialName("middle-cells") val middleCells: List<JupyterSplitMiddle>,
    @SerialName("suffix-cells") val suffixCells: List<JupyterSplitPrefixOrSuffix>,
    @SerialName("code-engine") val codeEngine: CodeEngineSplitPayloadJson = CodeEngineSplitPayloadJson.DEFAULT,
)
