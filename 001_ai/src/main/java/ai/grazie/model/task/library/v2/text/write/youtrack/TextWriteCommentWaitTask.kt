/*
 * Describes a task whose only input is one text attribute, and builds calls for it. Schema
 * declares that attribute and lists it in all. default adds the supplied text under the attribute
 * through TaskParameters.build and pairs the result with this task's name tagged with the default
 * variant, so every call it returns has that one parameter.
 */
package ai.grazie.model.task.library.v2.text.write.youtrack

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.library.v2.Default
import ai.grazie.utils.attributes.AttributeDescriptor
import ai.grazie.utils.multiplatform.SafeJsExport

@Deprecated(
    "Deprecated in favour of generated task descriptor. A subject for removal in future releases.",
    ReplaceWith("ai.grazie.gen.tasks.text.youtrack.writeComment.wait.TextWriteYoutrackCommentWaitTaskDescriptor")
)
@SafeJsExport
public object TextWriteCommentWaitTask : TaskNameDescriptor {
    /**
     * Constant identifier carried by each call from default, together with the default variant
     * tag.
     */
    public override val name: TaskName = TaskName("text-write-youtrack-comment-wait")

    @Suppress("UNCHECKED_CAST")
    public object Schema : TaskSchemaDescriptor {
        public val text: AttributeDescriptor.Text = AttributeDescriptor.Text("text")

        /**
         * Defines all attributes existing in the schema
         */
        public override val all: List<AttributeDescriptor.Text> = listOf(
            text,
        )
    }

    /**
     * Creates call descriptor with the default variant tag
     */
    @JvmName("default__2")
    public fun default(text: String): TaskCall =
        TaskCall(
            name.tag(Default.tag),
            TaskParameters.build {
                // The text is added under Schema.text unchanged; this method does not check for
                // empty input.
                add(Schema.text, text)
            },
        )
}
