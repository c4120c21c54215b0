package ai.grazie.code.features.common.cli.completion.splitting

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * JSON-serializable split of a file into prefix, middle and suffix parts.
 *
 * @property path The file path the split belongs to.
 * @property prefix The code before the middle part.
 * @property middle The middle part of the split.
 * @property suffix The code after the middle part.
 * @property codeEngine Code engine payload, serialized as `code-engine`.
 */
@Serializable
data class SplitJson(val path: String, val prefix: String, val middle: String, val suffix: String, @SerialName("code-engine") val codeEngine: CodeEngineSplitPayloadJson = CodeEngineSplitPayloadJson.DEFAULT)
