/*
 * Serializable record of a Jupyter cell split into prefix, middle and suffix text, plus its
 * outputs; the cell type serializes under the "cell-type" key.
 */
package ai.grazie.code.features.jupyter.completion.samples

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class JupyterSplitMiddle(
    @SerialName("cell-type") val cellType: JupyterNotebookProcessing.CellType,
    val prefix: String,
    val middle: String,
    val suffix: String,
    val outputs: String,
)
