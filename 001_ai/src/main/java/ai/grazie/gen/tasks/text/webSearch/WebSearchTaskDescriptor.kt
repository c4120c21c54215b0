/*
 * Builds a task call for web search by serializing its parameters with the default Json instance
 * and pairing them with the fixed task name.
 */
package ai.grazie.gen.tasks.text.webSearch

import ai.grazie.model.task.api.TaskCall
import ai.grazie.model.task.api.TaskCallDescriptor
import ai.grazie.model.task.mpp.TaskJsExport
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

@TaskJsExport
public object WebSearchTaskDescriptor : TaskCallDescriptor {
    override val taskName: String = "web-search"

    public fun createCallData(parameters: WebSearchTaskParams): TaskCall {
        val jsonElement: JsonElement = Json.encodeToJsonElement(WebSearchTaskParams.serializer(), parameters)
        // The check throws IllegalStateException unless the parameters serialize to a JSON object,
        // so a TaskCall only ever carries an object payload.
        check(jsonElement is JsonObject) {
            "Serialized `WebSearchTaskParams` is not a JsonObject"
        }
        return TaskCall(taskName, jsonElement)
    }
}
