package ai.grazie.model.task.data

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * One piece of a task's streamed answer (the model before v3).
 */
@SafeJsExport
@Serializable
public sealed class TaskStreamData {
    /**
     * Every kind of piece must supply content; the conversion from v3 copies it across for text
     * and function calls.
     */
    public abstract val content: String
}

/** Metadata this model has no own type for. */
@SafeJsExport
@Serializable
public class TaskStreamUnknownData : TaskStreamMetaData()

/** The same piece in the model before v3. */
public fun ai.grazie.model.task.data.v3.TaskStreamData.toTaskStreamData(): TaskStreamData = when (this) {
    is ai.grazie.model.task.data.v3.TaskStreamText -> TaskStreamText(content)
    is ai.grazie.model.task.data.v3.TaskStreamFunctionCall -> TaskStreamFunctionCall(name, content)
    is ai.grazie.model.task.data.v3.TaskStreamMetaData -> TaskStreamUnknownData()
}
