/*
 * Builds a TaskCall for the "code-complete-mellum" task by serializing
 * CodeCompleteMellumTaskParams into a JSON object and pairing it with the task name.
 */
package ai.grazie.gen.tasks.code.complete.mellum

import ai.grazie.model.task.api.TaskCall
import ai.grazie.model.task.api.TaskCallDescriptor
import ai.grazie.model.task.mpp.TaskJsExport
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

/**
 * Descriptor for calling "code-complete-mellum" Mellum tasks.
 */
@TaskJsExport
public object CodeCompleteMellumTaskDescriptor: TaskCallDescriptor {
    /**
     * The same name is placed in every TaskCall that createCallData returns.
     */
    override val taskName: String = "code-complete-mellum"

    public fun createCallData(parameters: CodeCompleteMellumTaskParams): TaskCall {
        // The parameters must serialize to a JSON object; any other element shape makes error()
        // throw an IllegalStateException instead of building a call.
        val content = Json.encodeToJsonElement(CodeCompleteMellumTaskParams.serializer(), parameters).let {
            it as? JsonObject
                ?: error("Serialized `CodeCompleteMellumTaskParams` is not a JsonObject")
        }

        return TaskCall(
            taskName = taskName,
            parameters = content,
        )
    }
}
