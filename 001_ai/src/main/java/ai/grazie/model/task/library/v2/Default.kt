package ai.grazie.model.task.library.v2

import ai.grazie.model.task.id.TaskTag
import ai.grazie.model.task.id.TaskTagDescriptor

/**
 * The default variant of a task.
 */
public object Default : TaskTagDescriptor.Stable {
    /**
     * With tag "default", a call's id prints as name:default.
     */
    override val tag: TaskTag = TaskTag("default")
}
