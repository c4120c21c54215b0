/*
 * Builds calls for the "text-summarize" task from a text, a word count and a language string.
 * default writes the three values in the order text, words, lang under the descriptors declared in
 * Schema. It addresses the call with the task name tagged by Default's tag. Schema.all exposes the
 * same three descriptors in the same order.
 */
package ai.grazie.model.task.library.v2.text.summarize

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.library.v2.Default
import ai.grazie.utils.attributes.AttributeDescriptor
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.multiplatform.SafeJsExport

@Deprecated("Deprecated in favour of generated task descriptor. A subject for removal in future releases.",
    level = DeprecationLevel.WARNING,
    replaceWith = ReplaceWith(
        expression = "ai.grazie.gen.tasks.text.summarize.TextSummarizeTaskDescriptor"
    )
)
@SafeJsExport
public object TextSummarizeTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("text-summarize")

    /**
     * Nothing is checked here. A zero or negative words value, or an empty lang, is stored
     * unchanged in the parameters.
     */
    public fun default(text: String, words: Int, lang: String): TaskCall = TaskCall(
        name.tag(Default.tag),
        TaskParameters.build {
            add(Schema.text, text)
            add(Schema.words, words)
            add(Schema.lang, lang)
        }
    )

    public object Schema : TaskSchemaDescriptor {
        public val text: AttributeDescriptor.Text = AttributeDescriptor.Text("text")

        public val words: AttributeDescriptor.Int = AttributeDescriptor.Int("words")

        public val lang: AttributeDescriptor.Text = AttributeDescriptor.Text("lang")

        // The wildcard element type is needed because the list mixes Text and Int descriptors. A
        // List<AttributeDescriptor.Text> would reject words.
        override val all: List<AttributeDescriptor<out Attributes.Key, out Attributes.Value, out Any>> =
            listOf(text, words, lang)
    }
}
