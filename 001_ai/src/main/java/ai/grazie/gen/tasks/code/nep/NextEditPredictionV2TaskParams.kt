/*
 * Serializable, JS-exported inputs for a next-edit prediction task: file path, surrounding text,
 * editable-region text and optional history.
 */
package ai.grazie.gen.tasks.code.nep

import ai.grazie.model.task.mpp.TaskJsExport
import kotlinx.serialization.Serializable

/**
 * Only history is optional, defaulting to null.
 */
@Serializable
@TaskJsExport
data class NextEditPredictionV2TaskParams(
    val filepath: String,
    val prefix: String,
    val suffix: String,
    val editableRegionPrefix: String,
    val editableRegionSuffix: String,
    val history: List<HistoryItemV2>? = null,
)
