package ai.grazie.model.task.data.v3

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * Provides text from the model.
 */
@SafeJsExport
@Serializable
public data class TaskStreamText(override val content: String) : TaskStreamData()
