package ai.grazie.gen.tasks.code.complete.mellum

import ai.grazie.model.task.mpp.TaskJsExport
import kotlinx.serialization.Serializable

/**
 * The code before and after the caret in the file at [filepath], written in [language].
 */
@TaskJsExport
@Serializable
public data class CodeCompleteMellumTaskParams(
    public val prefix: String,
    public val suffix: String,
    public val filepath: String,
    public val language: String,
)
