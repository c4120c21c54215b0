/*
 * Builds a TaskCall for the next-edit-prediction task by turning NextEditPredictionTaskParams into
 * JSON with the default Json instance.
 */
package ai.grazie.gen.tasks.code.nep

import ai.grazie.model.task.api.TaskCall
import ai.grazie.model.task.api.TaskCallDescriptor
import ai.grazie.model.task.mpp.TaskJsExport
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

@TaskJsExport
@Deprecated("Use `next-edit-suggestion` instead.")
public object NextEditPredictionTaskDescriptor : TaskCallDescriptor {
    override val taskName: String = "next-edit-prediction"

    public fun createCallData(parameters: NextEditPredictionTaskParams): TaskCall {
        val jsonElement: JsonElement = Json.encodeToJsonElement(NextEditPredictionTaskParams.serializer(), parameters)
        // check throws IllegalStateException if the parameters encode to anything other than a
        // JSON object, so every TaskCall returned here carries an object payload.
        check(jsonElement is JsonObject) { "Serialized `NextEditPredictionTaskParams` is not a JsonObject" }
        return TaskCall(taskName, jsonElement)
    }
}
