/*
 * Function-call item in the task stream, with an optional name (null by default) and required
 * content text.
 */
package ai.grazie.model.task.data.v3

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

@Serializable
@SafeJsExport
data class TaskStreamFunctionCall(
    public val name: String? = null,
    override val content: String
) : TaskStreamData()
