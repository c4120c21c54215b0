package ai.grazie.model.task

import ai.grazie.model.task.id.TaskName
import ai.grazie.utils.data.DataHolder
import kotlinx.serialization.Serializable

/**
 * A call of the task [taskName] with its [parameters].
 */
@Serializable
public data class TaskCallData(val taskName: TaskName, val parameters: DataHolder)
