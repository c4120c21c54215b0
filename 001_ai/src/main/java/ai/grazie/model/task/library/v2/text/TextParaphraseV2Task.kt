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
 * This task takes the same parameters as [TextParaphraseTask] under its own task name.
 *
 * How to use in the code:
 * ```
 * val task = TextParaphraseV2Task.default("Some text to paraphrase", "to paraphrase", "English")
 * ```
 */
@Deprecated(
    "Deprecated in favour of generated task descriptor. A subject for removal in future releases.",
    ReplaceWith("ai.grazie.gen.tasks.text.paraphrase.TextParaphraseV2TaskDescriptor")
)
/**
 * The replacement suggested here sits in the same generated package as that of TextParaphraseTask.
 */
@SafeJsExport
public object TextParaphraseV2Task : TaskNameDescriptor {
    /**
     * This name alone distinguishes the task from "text-paraphrase", since the parameters are
     * identical.
     */
    public override val name: TaskName = TaskName("text-paraphrase-v2")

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
            // Values go in under the Schema keys, so the call always carries the keys listed in
            // all.
            add(Schema.text, text)
            add(Schema.selection, selection)
            add(Schema.lang, lang)
        },
    )

    /**
     * Keys are kept identical to TextParaphraseTask.Schema so the same inputs work for both task
     * names.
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
