/*
 * Builds a TaskCall for the text-ai-agent task by encoding TextAiAgentTaskParams with the default
 * Json instance into the call's JSON object payload.
 */
package ai.grazie.gen.tasks.text.aiAgent

import ai.grazie.model.task.api.TaskCall
import ai.grazie.model.task.api.TaskCallDescriptor
import ai.grazie.model.task.mpp.TaskJsExport
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

@TaskJsExport
object TextAiAgentTaskDescriptor : TaskCallDescriptor {
    override val taskName: String = "text-ai-agent"

    fun createCallData(parameters: TextAiAgentTaskParams): TaskCall {
        return TaskCall(taskName, Json.encodeToJsonElement(TextAiAgentTaskParams.serializer(), parameters).let {
            // A non-object result stops here with IllegalStateException instead of reaching
            // TaskCall.
            it as? JsonObject ?: error("Serialized `TextAiAgentTaskParams` is not a JsonObject")
        })
    }
}
