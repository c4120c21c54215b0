/*
 * Names one text task and builds calls for it. default stores its text argument under the schema's
 * text attribute. It wraps the parameters, with the name tagged by the default tag, in a TaskCall.
 * Its shape matches TextAIAgentTask, and only the task name differs.
 */
package ai.grazie.model.task.library.v2.text

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.library.v2.Default
import ai.grazie.utils.attributes.AttributeDescriptor
import ai.grazie.utils.multiplatform.SafeJsExport

// Deprecated in favour of generated task descriptor.
// A subject for removal in future releases.
@Deprecated(
    message = "Deprecated in favour of generated task descriptor. A subject for removal in future releases.",
    replaceWith = ReplaceWith(
        expression = "ai.grazie.gen.tasks.text.splitActionableItems.TextSplitActionableItemsTaskDescriptor"
    )
)
@SafeJsExport
public object TextSplitActionableItemsTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("text-split-actionable-items")

    public fun default(text: String): TaskCall =
        TaskCall(name.tag(Default.tag), TaskParameters.build {
            add(Schema.text, text)
        })

    public object Schema : TaskSchemaDescriptor {
        public val text: AttributeDescriptor.Text = AttributeDescriptor.Text("text")

        // all lists text as the schema's only attribute.
        override val all: List<AttributeDescriptor.Text> = listOf(text)
    }
}
