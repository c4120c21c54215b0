package ai.grazie.gen.tasks.text.webSearch

import ai.grazie.model.task.mpp.TaskJsExport
import kotlinx.serialization.Serializable

/**
 * The search [query], as a user would type it.
 */
@TaskJsExport
@Serializable
public data class WebSearchTaskParams(
    public val query: String,
)
