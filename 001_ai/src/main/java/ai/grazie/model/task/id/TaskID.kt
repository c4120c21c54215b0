package ai.grazie.model.task.id

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * A task variant: the task [name] and, if any, the [tag] of the variant.
 */
@SafeJsExport
@Serializable
public data class TaskID(public val name: TaskName, public val tag: TaskTag? = null) {
    /**
     * E.g. name "text-paraphrase" with tag "default" prints "text-paraphrase:default"; without a
     * tag it prints just the name.
     */
    override fun toString(): String = if (tag == null) name.name else "${name.name}:${tag.tag}"
}
