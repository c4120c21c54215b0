package ai.grazie.model.task.id

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * The tag of one variant of a task, e.g. "default".
 */
@SafeJsExport
@Serializable
@JvmInline
public value class TaskTag(public val tag: String) {
    /**
     * Prints the bare tag, the part after the colon in a TaskID.
     */
    override fun toString(): String = tag
}
