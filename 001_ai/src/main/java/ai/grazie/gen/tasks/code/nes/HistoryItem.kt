/*
 * A serializable record pairing one file path with its unified-diff text.
 */
package ai.grazie.gen.tasks.code.nes

import ai.grazie.model.task.mpp.TaskJsExport
import kotlinx.serialization.Serializable

@TaskJsExport
@Serializable
public data class HistoryItem(
    public val filepath: String,
    public val unifiedDiff: String,
)
