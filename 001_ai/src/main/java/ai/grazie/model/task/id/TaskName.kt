package ai.grazie.model.task.id

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * The name of a task, e.g. "text-paraphrase"; with a [TaskTag] it picks one variant of the task.
 */
@SafeJsExport
@Serializable
@JvmInline
public value class TaskName(public val name: String) {
    /** The id of this task's variant [tag]; a null tag names the task alone. */
    public fun tag(tag: TaskTag?): TaskID = TaskID(this, tag)

    /**
     * Prints the bare name; a TaskID appends ":tag" when a tag is set.
     */
    override fun toString(): String = name
}
