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
 * The task schema for predicting the next text.
 *
 * How to use in the code:
 * ```
 * val task = TextContinueWritingTask.default("Some text to predict the next text.", "English")
 * ```
 */
@Deprecated(
    "Deprecated in favour of generated task descriptor. A subject for removal in future releases.",
    ReplaceWith("ai.grazie.gen.tasks.text.continueWriting.TextContinueWritingTaskDescriptor")
)
/**
 * The keys "text" and "lang" are the parameter names sent with the call; renaming one changes the
 * request.
 */
@SafeJsExport
public object TextContinueWritingTask : TaskNameDescriptor {
    /**
     * default() tags this name with Default.tag, so the call names the default variant of this
     * task.
     */
    public override val name: TaskName = TaskName("text-continue-writing")

    /**
     * @param text — text that should be considered as the context for prediction
     * @param lang — language of the text
     */
    public fun default(
        text: String,
        lang: String
    ): TaskCall = TaskCall(
        task = name.tag(Default.tag),
        params = TaskParameters.build {
            // Both values are passed through as given, with no check on the text or language.
            add(Schema.text, text)
            add(Schema.lang, lang)
        }
    )

    public object Schema : TaskSchemaDescriptor {
        /** A string of text that should be considered as context. */
        public val text: AttributeDescriptor.Text = AttributeDescriptor.Text("text")

        /** A language of the [text]. */
        public val lang: AttributeDescriptor.Text = AttributeDescriptor.Text("lang")

        // All keys are text attributes; a new key must also be added to default() to be sent.
        public override val all: List<AttributeDescriptor.Text> = listOf(text, lang)
    }
}
