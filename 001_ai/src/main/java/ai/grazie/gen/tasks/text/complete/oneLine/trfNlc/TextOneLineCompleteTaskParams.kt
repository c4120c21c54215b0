package ai.grazie.gen.tasks.text.complete.oneLine.trfNlc

import ai.grazie.model.task.mpp.TaskJsExport
import kotlinx.serialization.Serializable

/**
 * The text before the caret ([prefix]) in [language], to be completed up to the end of its line.
 */
@Serializable
@TaskJsExport
data class TextOneLineCompleteTaskParams(
	val prefix: String,
	val language: String,
)
