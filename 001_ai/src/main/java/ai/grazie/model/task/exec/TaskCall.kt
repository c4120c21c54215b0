package ai.grazie.model.task.exec

import ai.grazie.model.task.id.TaskID
import ai.grazie.utils.multiplatform.SafeJsExport

/**
 * A call of the task variant [task] with [params].
 */
@SafeJsExport
public data class TaskCall(public val task: TaskID, public val params: TaskParameters)
