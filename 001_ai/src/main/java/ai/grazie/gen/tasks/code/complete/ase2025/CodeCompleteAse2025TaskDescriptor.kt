/*
 * Builds a task call for code completion: the singleton descriptor serializes a params object into
 * a JSON object and pairs it with its fixed task name.
 */
package ai.grazie.gen.tasks.code.complete.ase2025

import ai.grazie.model.task.api.TaskCall
import ai.grazie.model.task.api.TaskCallDescriptor
import ai.grazie.model.task.mpp.TaskJsExport
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.encodeToJsonElement

@TaskJsExport
public object CodeCompleteAse2025TaskDescriptor : TaskCallDescriptor {
    override val taskName: String = "code-complete-ase2025"

    public fun createCallData(parameters: CodeCompleteAse2025TaskParams): TaskCall {
        // Encoding a serializable data class yields a JsonObject, so the safe cast only fails on
        // an unexpected encoding, which throws IllegalStateException rather than sending a
        // malformed payload.
        val params = Json.encodeToJsonElement(parameters) as? JsonObject
            ?: error("Serialized `CodeCompleteAse2025TaskParams` is not a JsonObject")

        return TaskCall(taskName = taskName, parameters = params)
    }
}
