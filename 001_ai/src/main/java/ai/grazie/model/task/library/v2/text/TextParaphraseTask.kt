package ai.grazie.model.task.library.v2.text

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.library.v2.Default
import ai.grazie.utils.attributes.AttributeDescriptor
import ai.grazie.utils.multiplatform.SafeJsExport

/**
 * The task schema for basic text paraphrase.
 *
 * How to use in the code:
 * ```
 * val task = TextParaphraseTask.default("Some text to paraphrase", "to paraphrase", "English")
 * ```
 */
@Deprecated(
    "Deprecated in favour of generated task descriptor. A subject for removal in future releases.",
    ReplaceWith("ai.grazie.gen.tasks.text.paraphrase.TextParaphraseTaskDescriptor")
)
/**
 * The keys match those of the short and v2 paraphrase tasks; only the task name selects the
 * variant.
 */
@SafeJsExport
public object TextParaphraseTask : TaskNameDescriptor {
    /**
     * default() tags this name with Default.tag, so the call names the default variant of this
     * task.
     */
    public override val name: TaskName = TaskName("text-paraphrase")

    /**
     * @param text — text that has to be paraphrased
     * @param selection — chunk of text which has to be paraphrased
     * @param lang — language of the text
     */
    public fun default(
        text: String,
        selection: String,
        lang: String,
    ): TaskCall = TaskCall(
        task = name.tag(Default.tag),
        params = TaskParameters.build {
            // Text, selection and language are passed through as given; selection is not checked
            // against text.
            add(Schema.text, text)
            add(Schema.selection, selection)
            add(Schema.lang, lang)
        },
    )

    /**
     * Each key string here is the parameter name sent with the call.
     */
    public object Schema : TaskSchemaDescriptor {
        /** A string of text that includes fragment that has to be paraphrased. */
        public val text: AttributeDescriptor.Text = AttributeDescriptor.Text("text")

        /** A fragment of text that has to be paraphrased. */
        public val selection: AttributeDescriptor.Text = AttributeDescriptor.Text("selection")

        /** A language of the [text]. */
        public val lang: AttributeDescriptor.Text = AttributeDescriptor.Text("lang")

        // All keys are text attributes; a new key must also be added to default() to be sent.
        public override val all: List<AttributeDescriptor.Text> = listOf(text, selection, lang)
    }
}
