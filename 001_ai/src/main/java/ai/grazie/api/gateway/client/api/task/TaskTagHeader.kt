package ai.grazie.api.gateway.client.api.task

import ai.grazie.model.cloud.HeaderCollection
import ai.grazie.model.task.id.TaskTag

/** The request header naming the variant of the task to run. */
const val TASK_TAG_HEADER: String = "Grazie-Task-Tag"

/** Adds the [tag] header; nothing for a null tag. */
fun HeaderCollection.addTaskTag(tag: TaskTag?) {
    // A null tag leaves any tag already set in place.
    if (tag != null) set(TASK_TAG_HEADER, tag.tag)
}
