/*
 * Builds the call for the "text-improve-youtrack-article-fix" task. default puts one text argument
 * into TaskParameters and addresses the TaskCall with the task name tagged by Default's tag.
 * Schema lists the single attribute that call carries.
 */
package ai.grazie.model.task.library.v2.text.improve

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.library.v2.Default
import ai.grazie.utils.attributes.AttributeDescriptor
import ai.grazie.utils.multiplatform.SafeJsExport

/**
 * WARNING level keeps existing callers compiling while flagging each use. The replacement
 * expression names the generated descriptor that IDE quick-fixes substitute.
 */
@Deprecated("Deprecated in favour of generated task descriptor. A subject for removal in future releases.",
    level = DeprecationLevel.WARNING,
    replaceWith = ReplaceWith(
        expression = "ai.grazie.gen.tasks.text.youtrack.improve.fixArticleComment.TextImproveYoutrackArticleFixTaskDescriptor"
    )
)
@SafeJsExport
public object TextImproveYoutrackArticleFixTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("text-improve-youtrack-article-fix")

    public fun default(text: String): TaskCall = TaskCall(
        name.tag(Default.tag),
        TaskParameters.build {
            // The key comes from Schema.text, so the parameter written here and the schema entry
            // share one descriptor object.
            add(Schema.text, text)
        }
    )

    public object Schema : TaskSchemaDescriptor {
        public val text: AttributeDescriptor.Text = AttributeDescriptor.Text("text")

        // all holds only text, matching the one parameter default writes.
        override val all: List<AttributeDescriptor.Text> = listOf(text)
    }
}
