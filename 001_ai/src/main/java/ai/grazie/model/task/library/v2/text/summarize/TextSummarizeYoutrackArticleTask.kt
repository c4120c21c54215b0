/*
 * Describes one task by its name and its two inputs, and turns a body text and a language tag into
 * a call for that task. The nested Schema holds one text attribute descriptor per input and lists
 * both in all. default builds the parameters by pairing each argument with its Schema descriptor
 * inside TaskParameters.build, then joins them with the task name tagged with the default variant.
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

/**
 * Summarize youtrack article.
 */
@Deprecated(
    "Deprecated in favour of generated task descriptor. A subject for removal in future releases.",
    ReplaceWith("ai.grazie.gen.tasks.text.youtrack.summarize.article.TextSummarizeYoutrackArticleTaskDescriptor")
)
@SafeJsExport
public object TextSummarizeYoutrackArticleTask : TaskNameDescriptor {
    /**
     * Fixed identifier that every call built by default carries, combined with the default variant
     * tag.
     */
    public override val name: TaskName = TaskName("text-summarize-youtrack-article")

    @Suppress("UNCHECKED_CAST")
    public object Schema : TaskSchemaDescriptor {
        /**
         * Body
         */
        public val content: AttributeDescriptor.Text = AttributeDescriptor.Text("content")

        /**
         * Language tag (e.g. 'en' for English, 'fr' for French)
         */
        public val lang: AttributeDescriptor.Text = AttributeDescriptor.Text("lang")

        /**
         * Defines all attributes existing in the schema
         */
        public override val all: List<AttributeDescriptor.Text> = listOf(
            content,
            lang,
        )
    }

    /**
     * Creates call descriptor with the default variant tag
     */
    @JvmName("default__2")
    public fun default(content: String, lang: String): TaskCall =
        TaskCall(
            name.tag(Default.tag),
            TaskParameters.build {
                // Each value is stored under its Schema descriptor, so the keys in the call are
                // the same ones listed in Schema.all; the strings are passed through as given,
                // with no check for empty text.
                add(Schema.content, content)
                add(Schema.lang, lang)
            },
        )
}
