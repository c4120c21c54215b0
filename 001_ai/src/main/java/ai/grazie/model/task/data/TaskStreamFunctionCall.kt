package ai.grazie.model.task.data

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * Function call stream data
 */
@SafeJsExport
@Serializable
public data class TaskStreamFunctionCall(
    val name: String? = null,
    override val content: String
) : TaskStreamData()
