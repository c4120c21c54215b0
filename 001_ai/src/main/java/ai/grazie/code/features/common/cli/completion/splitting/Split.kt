package ai.grazie.code.features.common.cli.completion.splitting

import ai.grazie.code.CODE_ENGINE_VERSION
import ai.grazie.code.files.model.Language

import java.nio.file.Path
import kotlin.io.path.invariantSeparatorsPathString

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * One file cut into prefix, middle and suffix at a cut point of the given strategy [type];
 * [postprocessing] names the split processing applied to it afterwards, if any.
 */
data class Split(
    val path: Path,
    val type: String,
    val endType: SplittingEndStrategy?,
    val parts: Parts,
    val postprocessing: String? = null,
) {
    data class Parts(val prefix: String, val middle: String, val suffix: String)
}

/**
 * The JSON path is relative to [root], so a split file read back resolves it against [root] again.
 */
fun SplitJson.toInternalObject(root: Path): Split = Split(
    path = root.resolve(path),
    type = codeEngine.type,
    endType = codeEngine.endType,
    parts = Split.Parts(prefix, middle, suffix),
    postprocessing = codeEngine.postprocessing,
)

/**
 * The path is written relative to root with '/' separators on every platform, so toInternalObject
 * with the same root resolves it back. CODE_ENGINE_VERSION may be empty here.
 */
fun Split.toJsonString(root: Path, language: Language): String = SplitJson(
    path = root.relativize(path).invariantSeparatorsPathString,
    prefix = parts.prefix,
    middle = parts.middle,
    suffix = parts.suffix,
    codeEngine = CodeEngineSplitPayloadJson(type, endType, language.name, CODE_ENGINE_VERSION, postprocessing),
).toJsonStringBasic()

/**
 * One line of JSON, as the JSONL files of splits and contexts hold it.
 */
inline fun <reified T> T.toJsonStringBasic(): String = Json.encodeToString(this)
