/*
 * Describes the text-improve-shorten task; default() builds a call from a text and a lang value
 * under the Default tag.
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
 * ReplaceWith lets an IDE swap uses of this object for the generated shorten descriptor.
 */
@Deprecated(
    message = "Deprecated in favour of generated task descriptor. A subject for removal in future releases.",
    replaceWith = ReplaceWith("ai.grazie.gen.tasks.text.improve.shorten.TextImproveShortenTaskDescriptor"),
)
@SafeJsExport
public object TextImproveShortenTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("text-improve-shorten")
    public fun default(text: String, lang: String): TaskCall = TaskCall(
        name.tag(Default.tag),
        TaskParameters.build {
            // Both values are plain Text attributes; nothing here limits their length or content.
            add(Schema.text, text)
            add(Schema.lang, lang)
        }
    )

    public object Schema : TaskSchemaDescriptor {
        public val text: AttributeDescriptor.Text = AttributeDescriptor.Text("text")
        public val lang: AttributeDescriptor.Text = AttributeDescriptor.Text("lang")
        // Typed as a list of Text descriptors, since both attributes of this task are text.
        override val all: List<AttributeDescriptor.Text> = listOf(text, lang)
    }
}
