/*
 * Builds the call for the next-edit-suggestion task by encoding the parameters to JSON and pairing
 * that payload with the task name.
 */
package ai.grazie.gen.tasks.code.nes

import ai.grazie.model.task.api.TaskCall
import ai.grazie.model.task.api.TaskCallDescriptor
import ai.grazie.model.task.mpp.TaskJsExport
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

@TaskJsExport
public object NextEditSuggestionTaskDescriptor : TaskCallDescriptor {
    override val taskName: String = "next-edit-suggestion"

    public fun createCallData(parameters: NextEditSuggestionTaskParams): TaskCall {
        // Encoding goes through the default Json instance with the params' generated serializer.
        val jsonElement: JsonElement =
            Json.encodeToJsonElement(NextEditSuggestionTaskParams.serializer(), parameters)
        // check throws IllegalStateException if encoding yields any other JSON kind, and
        // smart-casts the element to JsonObject for TaskCall.
        check(jsonElement is JsonObject) { "Serialized `NextEditSuggestionTaskParams` is not a JsonObject" }
        return TaskCall(taskName, jsonElement)
    }
}
