/*
 * Builds a TaskCall for the deprecated next-edit-prediction-v2 task by encoding
 * NextEditPredictionV2TaskParams to JSON and passing that object's top-level fields as the call's
 * parameter map. The task name comes from the object's own taskName, so createCallData needs no
 * other state.
 */
package ai.grazie.gen.tasks.code.nep

import ai.grazie.model.task.annotation.ExperimentalTask
import ai.grazie.model.task.api.TaskCall
import ai.grazie.model.task.api.TaskCallDescriptor
import ai.grazie.model.task.mpp.TaskJsExport

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

@TaskJsExport
@ExperimentalTask
@Deprecated(message = "Use `next-edit-suggestion:zeta` instead.")
public object NextEditPredictionV2TaskDescriptor: TaskCallDescriptor {
    override val taskName: String = "next-edit-prediction-v2"

    public fun createCallData(parameters: NextEditPredictionV2TaskParams): TaskCall {
    val jsonData = Json.encodeToJsonElement(NextEditPredictionV2TaskParams.serializer(), parameters)
      // Any JSON shape other than an object throws IllegalStateException through error, so no call
      // is built without named parameters.
      if (jsonData !is JsonObject) {
        error("Serialized `NextEditPredictionV2TaskParams` is not a JsonObject")
      }

      @Suppress("UNCHECKED_CAST") // It is safe to cast if `val jsonData !is JsonObject` check has passed
      return TaskCall(
        taskName = taskName,
        parameters = jsonData as Map<String, JsonElement>,
      )
    }
}
