/*
 * Holds the same two serializable string fields as HistoryItem, as a separate type.
 */
package ai.grazie.gen.tasks.code.nep

import ai.grazie.model.task.mpp.TaskJsExport
import kotlinx.serialization.Serializable

@Serializable
@TaskJsExport
data class HistoryItemV2(
    val filepath: String,
    val unifiedDiff: String,
)
