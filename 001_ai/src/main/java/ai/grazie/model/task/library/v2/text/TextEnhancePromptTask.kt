/*
 * Names one text task by a fixed TaskName and builds calls for it. default stores its text
 * argument under the schema's text attribute. It wraps those parameters, together with the name
 * tagged by the default tag, in a TaskCall. Schema lists what the task accepts.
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
        expression = "ai.grazie.gen.tasks.text.resharper.enhancePrompt.TextEnhancePromptTaskDescriptor"
    )
)
@SafeJsExport
public object TextEnhancePromptTask : TaskNameDescriptor {
    /**
     * default tags this name rather than using it bare, so every call it builds carries the
     * default tag.
     */
    override val name: TaskName = TaskName("text-enhance-prompt")

    public fun default(text: String): TaskCall =
        TaskCall(name.tag(Default.tag), TaskParameters.build {
            add(Schema.text, text)
        })

    public object Schema : TaskSchemaDescriptor {
        public val text: AttributeDescriptor.Text = AttributeDescriptor.Text("text")

        // all is the full attribute list, here only text.
        override val all: List<AttributeDescriptor.Text> = listOf(text)
    }
}
