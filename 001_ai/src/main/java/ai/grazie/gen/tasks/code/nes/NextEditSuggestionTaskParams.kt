/*
 * Serializable input for the next-edit-suggestion task: the file path, surrounding text,
 * editable-region boundaries and an optional edit history that defaults to null.
 */
package ai.grazie.gen.tasks.code.nes

import ai.grazie.model.task.mpp.TaskJsExport
import kotlinx.serialization.Serializable

@TaskJsExport
@Serializable
public data class NextEditSuggestionTaskParams(
    public val filepath: String,
    public val prefix: String,
    public val suffix: String,
    public val editableRegionPrefix: String,
    public val editableRegionSuffix: String,
    public val history: List<HistoryItem>? = null,
)
