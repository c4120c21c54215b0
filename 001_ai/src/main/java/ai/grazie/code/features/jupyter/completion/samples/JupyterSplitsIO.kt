/*
 * Writes Jupyter notebook splits as JSON lines, one object per split, holding the path relative to
 * the input directory with forward slashes, the prefix, middle and suffix cells, and a code-engine
 * payload with split type, end type, language name and engine version.
 */
package ai.grazie.code.features.jupyter.completion.samples

import ai.grazie.code.CODE_ENGINE_VERSION
import ai.grazie.code.features.common.cli.completion.splitting.CodeEngineSplitPayloadJson
import ai.grazie.code.features.common.cli.completion.splitting.toJsonStringBasic
import ai.grazie.code.files.model.Language
import java.nio.file.Path
import kotlin.io.path.invariantSeparatorsPathString

/**
 * Writes [splits] to [outputFile] as JSON lines, one [JupyterSplitJson] each, with paths relative to
 * [inputDirectory]; an existing file is overwritten.
 */
internal fun writeSplits(inputDirectory: Path, outputFile: Path, splits: Sequence<JupyterSplit>, language: Language) {
    // Missing parent directories are created first so the writer can open a file in a new folder,
    // and use closes the writer even when a split fails to serialize.
    outputFile.toFile().apply { parentFile?.mkdirs() }.bufferedWriter().use { writer ->
        splits.forEach { split ->
            val json = JupyterSplitJson(
                path = inputDirectory.relativize(split.path).invariantSeparatorsPathString,
                prefixCells = split.parts.prefixCells,
                middleCells = split.parts.middleCells,
                suffixCells = split.parts.suffixCells,
                codeEngine = CodeEngineSplitPayloadJson(split.type, split.endType, language.name, CODE_ENGINE_VERSION),
            )
            // The newline after each object keeps one split per line.
            writer.append(json.toJsonStringBasic()).append('\n')
        }
    }
}
