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
 * The task schema for text paraphrase into a shorter form.
 *
 * How to use in the code:
 * ```
 * val task = TextParaphraseShortTask.default("Some text to paraphrase", "to paraphrase", "English")
 * ```
 */
@Deprecated(
    "Deprecated in favour of generated task descriptor. A subject for removal in future releases.",
    ReplaceWith("ai.grazie.gen.tasks.text.paraphraseShort.TextParaphraseShortTaskDescriptor")
)
/**
 * This task uses the same three keys as the paraphrase task and differs only in its task name.
 */
@SafeJsExport
public object TextParaphraseShortTask : TaskNameDescriptor {
    /**
     * This name, not the parameters, is what separates this task from "text-paraphrase".
     */
    public override val name: TaskName = TaskName("text-paraphrase-short")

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
            // Selection is added as a separate string, and nothing here checks that it occurs
            // inside text.
            add(Schema.text, text)
            add(Schema.selection, selection)
            add(Schema.lang, lang)
        },
    )

    /**
     * Key names here must match those that callers of this task expect; they are shared with the
     * other paraphrase schemas.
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
