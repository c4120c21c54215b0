/*
 * Every execution overload ends in the abstract execute(TaskCallData, TaskTag?), so an
 * implementation supplies only that method and roster(). The newer overloads wrap their name and
 * parameters into TaskCallData. The deprecated ones convert the older exec.TaskCall and map each
 * streamed item back to the older stream data type.
 */
package ai.grazie.model.task

import ai.grazie.model.task.api.TaskCall
import ai.grazie.model.task.data.toTaskStreamData
import ai.grazie.model.task.data.v3.TaskStreamData
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.exec.toDataHolder
import ai.grazie.model.task.id.TaskID
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskTag
import ai.grazie.model.task.roster.TasksRoster
import ai.grazie.utils.data.DataHolder
import ai.grazie.utils.data.fromMap

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Task service that exposes its operations as suspendable functions.
 */
interface SuspendableTasksService {
    suspend fun roster(): TasksRoster

    /**
     * This is the only abstract execution method; every other execute overload delegates here.
     */
    suspend fun execute(taskCall: TaskCallData, taskTag: TaskTag? = null): Flow<TaskStreamData>

    /**
     * Resolves to the TaskCall overload below, so it yields the same flow.
     */
    suspend fun executeV2(taskCall: TaskCall, taskTag: TaskTag? = null) = execute(taskCall, taskTag)

    suspend fun execute(taskCall: TaskCall, taskTag: TaskTag? = null) = execute(
        TaskCallData(TaskName(taskCall.taskName), DataHolder.fromMap(taskCall.parameters)),
        taskTag,
    )

    suspend fun execute(taskName: TaskName, taskTag: TaskTag?, parameters: DataHolder) =
        execute(TaskCallData(taskName, parameters), taskTag)


    /**
     * The task's tag comes from call.task, not a separate argument; each v3 item is converted back
     * via toTaskStreamData.
     */
    @Deprecated("in favour of `execute(TaskCallData)` or `execute(TaskName, TaskTag?, DataHolder)`")
    suspend fun execute(call: ai.grazie.model.task.exec.TaskCall): Flow<ai.grazie.model.task.data.TaskStreamData> =
        execute(TaskCallData(call.task.name, call.params.toDataHolder()), call.task.tag).map { it.toTaskStreamData() }

    /**
     * Passes through the deprecated overload above, so conversion happens in both directions.
     */
    @Deprecated("in favour of `execute(TaskCallData)` or `execute(TaskName, TaskTag?, DataHolder)`")
    suspend fun execute(id: TaskID, parameters: TaskParameters) =
        execute(ai.grazie.model.task.exec.TaskCall(id, parameters))
}
