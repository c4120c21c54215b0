/*
 * Describes one split of a notebook file: its path, a type label, an optional end strategy and its
 * cells grouped into three parts.
 */
package ai.grazie.code.features.jupyter.completion.samples

import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import java.nio.file.Path

data class JupyterSplit(
    val path: Path,
    val type: String,
    val endType: SplittingEndStrategy?,
    val parts: Parts,
) {
    /**
     * Prefix and suffix cells share one element type, while middle cells use a type of their own.
     */
    data class Parts(
        val prefixCells: List<JupyterSplitPrefixOrSuffix>,
        val middleCells: List<JupyterSplitMiddle>,
        val suffixCells: List<JupyterSplitPrefixOrSuffix>,
    )
}
