/*
 * Turns a RasaTaskParams value into a TaskCall under the fixed task name, by serializing the
 * params with the default Json instance into a JSON object.
 */
package ai.grazie.gen.tasks.support.rasa

import ai.grazie.model.task.api.TaskCall
import ai.grazie.model.task.api.TaskCallDescriptor
import ai.grazie.model.task.mpp.TaskJsExport
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

@TaskJsExport
object RasaTaskDescriptor : TaskCallDescriptor {
    override val taskName: String = "rasa"

    fun createCallData(parameters: RasaTaskParams): TaskCall {
        return TaskCall(taskName, Json.encodeToJsonElement(RasaTaskParams.serializer(), parameters).let {
            // Only a JSON object is accepted as call data; any other element fails here with
            // IllegalStateException through error.
            it as? JsonObject ?: error("Serialized `RasaTaskParams` is not a JsonObject")
        })
    }
}
