/*
 * Holds the serializable, JS-exported inputs of a next-edit prediction task: a file path, four
 * text fields and an optional history list that defaults to null.
 */
package ai.grazie.gen.tasks.code.nep

import ai.grazie.model.task.mpp.TaskJsExport

import kotlinx.serialization.Serializable

@Serializable
@TaskJsExport
public data class NextEditPredictionTaskParams(
    public val filepath: String,

    public val prefix: String,

    public val suffix: String,

    public val editableRegionPrefix: String,

    public val editableRegionSuffix: String,

    public val history: List<HistoryItem>? = null,
)
