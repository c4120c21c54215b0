/*
 * Implements the task service over HTTP by extending the cloud client, using JSON.Default encoding
 * and AuthVersion.V5. Both execute variants put the optional task tag into the request headers.
 * Each then opens a continuous server-sent-event stream for the named task and maps every event to
 * TaskStreamData, so callers get the same Flow type from either endpoint version. The roster is
 * fetched with one GET, and its ids are collected into a set.
 */
package ai.grazie.api.gateway.client.api.task

import ai.grazie.api.gateway.api.task.TaskAPI
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.logging.AnnotationLogger
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.AuthType
import ai.grazie.model.cloud.AuthVersion
import ai.grazie.model.task.SuspendableTasksService
import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.api.TaskCall
import ai.grazie.model.task.data.v3.TaskStreamData
import ai.grazie.model.task.id.TaskTag
import ai.grazie.model.task.roster.TasksRoster
import ai.grazie.utils.data.DataHolder
import ai.grazie.utils.data.fromMap
import ai.grazie.utils.json.JSON

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

@Suppress("DEPRECATION")
class TasksAPIClient(
    url: String,
    auth: AuthType,
    client: SuspendableHTTPClient,
    override var annotationLogger: AnnotationLogger,
) : SuspendableCloudClient(url, auth, client, JSON.Default, arrayOf(AuthVersion.V5)),
    SuspendableTasksService {

    /**
     * Uses the V4 stream endpoint, where the task name is passed as a string and the parameters go
     * into the request unchanged.
     */
    @Deprecated("in favour of `executeV2(TaskCallData)`")
    override suspend fun execute(taskCall: TaskCallData, taskTag: TaskTag?): Flow<TaskStreamData> {
        val options = RequestOptions().apply {
            headers.addTaskTag(taskTag)
        }
        return receiveContinuousSSE(
            TaskAPI.Stream.V4(taskCall.taskName.name),
            TaskAPI.Stream.V4.Request(taskCall.parameters),
            TaskAPI.Stream.V4.TaskDataSerializer,
            options,
        ).map { taskData ->
            taskData.toStreamData()
        }
    }

    override suspend fun executeV2(taskCall: TaskCall, taskTag: TaskTag?): Flow<TaskStreamData> {
        val options = RequestOptions().apply {
            headers.addTaskTag(taskTag)
        }
        // The V5 request wraps the parameter map in a DataHolder, and its events are read with the
        // V2 SSE reader.
        return receiveContinuousSSEV2(
            TaskAPI.Stream.V5(taskCall.taskName),
            TaskAPI.Stream.V5.Request(DataHolder.fromMap(taskCall.parameters)),
            TaskAPI.Stream.V5.TaskDataSerializer,
            options,
        ).map { taskData ->
            taskData.toStreamData()
        }
    }

    /**
     * toSet drops duplicate ids before the roster is built.
     */
    override suspend fun roster(): TasksRoster =
        TasksRoster.of(get<TaskAPI.Roster.Response>(TaskAPI.Roster).ids.toSet())

}
