package ai.grazie.model.task.data.v3

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * One piece of a task's streamed answer.
 */
@SafeJsExport
@Serializable
public sealed class TaskStreamData {
    /**
     * Every kind of piece must supply its content text.
     */
    public abstract val content: String
}
