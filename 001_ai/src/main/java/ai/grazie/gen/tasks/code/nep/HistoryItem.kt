/*
 * Serializable data holder pairing a file path with its unifiedDiff text.
 */
package ai.grazie.gen.tasks.code.nep

import ai.grazie.model.task.mpp.TaskJsExport
import kotlinx.serialization.Serializable

@Serializable
@TaskJsExport
data class HistoryItem(
    val filepath: String,
    val unifiedDiff: String,
)
