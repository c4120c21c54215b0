package ai.grazie.gen.tasks.code.complete.ase2025

import ai.grazie.model.task.mpp.TaskJsExport
import kotlinx.serialization.Serializable

/**
 * Another file given to the completion as context: its path and content.
 */
@TaskJsExport
@Serializable
public data class ContextItem(
    public val filepath: String,
    public val content: String,
)
