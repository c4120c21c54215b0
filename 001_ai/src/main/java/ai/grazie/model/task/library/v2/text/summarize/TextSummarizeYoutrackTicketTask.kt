/*
 * Builds calls for the "text-summarize-youtrack-ticket" task from three strings: content, type and
 * lang. default adds each one under its Schema descriptor and tags the task name with Default's
 * tag. Schema.all lists the three descriptors in that order. The shape matches the
 * issue-description descriptor, with only the name string differing.
 */
package ai.grazie.model.task.library.v2.text.summarize

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.library.v2.Default
import ai.grazie.utils.attributes.AttributeDescriptor
import ai.grazie.utils.multiplatform.SafeJsExport

@Deprecated("Deprecated in favour of generated task descriptor. A subject for removal in future releases.",
    level = DeprecationLevel.WARNING,
    replaceWith = ReplaceWith(
        expression = "ai.grazie.gen.tasks.text.youtrack.summarize.ticket.TextSummarizeYoutrackTicketTaskDescriptor"
    )
)
@SafeJsExport
public object TextSummarizeYoutrackTicketTask : TaskNameDescriptor {
    /**
     * This string is the only thing that distinguishes calls built here from those of the
     * issue-description descriptor.
     */
    override val name: TaskName = TaskName("text-summarize-youtrack-ticket")

    /**
     * The arguments go in unvalidated. An empty content or type string is added as-is, and type
     * and lang are easy to swap because both are Strings.
     */
    public fun default(content: String, type: String, lang: String): TaskCall = TaskCall(
        name.tag(Default.tag),
        TaskParameters.build {
            add(Schema.content, content)
            add(Schema.type, type)
            add(Schema.lang, lang)
        }
    )

    public object Schema : TaskSchemaDescriptor {
        public val content: AttributeDescriptor.Text = AttributeDescriptor.Text("content")

        public val type: AttributeDescriptor.Text = AttributeDescriptor.Text("type")

        public val lang: AttributeDescriptor.Text = AttributeDescriptor.Text("lang")

        // Order matches the add calls in default: content, type, lang.
        override val all: List<AttributeDescriptor.Text> = listOf(content, type, lang)
    }
}
