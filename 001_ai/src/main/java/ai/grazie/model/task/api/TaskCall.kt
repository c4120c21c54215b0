package ai.grazie.model.task.api

import ai.grazie.model.task.mpp.TaskJsExport
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * A call of the task [taskName] with its [parameters] as JSON values by name.
 */
@TaskJsExport
@Serializable
public data class TaskCall(val taskName: String, val parameters: Map<String, JsonElement>)

/**
 * Something that describes the calls of one task.
 */
public interface TaskCallDescriptor {
    /**
     * The name of the task whose calls this describes.
     */
    public val taskName: String
}
