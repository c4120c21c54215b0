/*
 * Serializable record of one Jupyter cell's source and outputs text; the cell type serializes
 * under the "cell-type" key.
 */
package ai.grazie.code.features.jupyter.completion.samples

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class JupyterSplitPrefixOrSuffix(
    @SerialName("cell-type") val cellType: JupyterNotebookProcessing.CellType,
    val outputs: String,
    val source: String,
)
