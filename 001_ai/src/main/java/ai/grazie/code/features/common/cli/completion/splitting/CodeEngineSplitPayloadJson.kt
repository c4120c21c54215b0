/*
 * Holds a split's metadata for JSON through kotlinx.serialization, writing endType and
 * codeEngineVersion under the hyphenated keys end-type and ce-version.
 */
package ai.grazie.code.features.common.cli.completion.splitting

import ai.grazie.code.files.model.Language

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CodeEngineSplitPayloadJson(
    val type: String,
    @SerialName("end-type")
    val endType: SplittingEndStrategy?,
    val language: String,
    @SerialName("ce-version")
    val codeEngineVersion: String,
    val postprocessing: String? = null,
) {
    companion object {
        /**
         * Fallback payload: the Unknown strategy id, the All end strategy, the unknown language
         * name and an unknown version, with postprocessing left null.
         */
        val DEFAULT = CodeEngineSplitPayloadJson(
            type = SplittingStrategy.Unknown.id,
            endType = SplittingEndStrategy.All,
            language = Language.unknown.name,
            codeEngineVersion = "Unknown",
        )
    }
}
