/*
 * Defines the task code-generate-fleet and a factory for calls to it. Unlike the other fleet
 * tasks, its Schema takes prompt and context as required text and filename and language as
 * optional text. default places those four values into a TaskParameters under the Schema
 * descriptors and joins them to the task name tagged with Default.tag.
 */
package ai.grazie.model.task.library.v2.code.fleet

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.library.v2.Default
import ai.grazie.utils.attributes.AttributeDescriptor
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.multiplatform.SafeJsExport

@SafeJsExport
@Deprecated(
    message = "Deprecated in favour of generated task descriptor. A subject for removal in future releases.",
    replaceWith = ReplaceWith("ai.grazie.gen.tasks.code.fleet.generate.CodeGenerateFleetTaskDescriptor")
)
public object FleetGenerateCodeTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("code-generate-fleet")

    public object Schema : TaskSchemaDescriptor {
        public val prompt: AttributeDescriptor.Text = AttributeDescriptor.Text("prompt")
        public val context: AttributeDescriptor.Text = AttributeDescriptor.Text("context")
        // filename is OptText, so default can forward it even when the caller leaves it null.
        public val filename: AttributeDescriptor.OptText = AttributeDescriptor.OptText("filename")
        public val language: AttributeDescriptor.OptText = AttributeDescriptor.OptText("language")

        // Covers both required and both optional descriptors; one declared above but missing here
        // is not part of all.
        override val all: List<AttributeDescriptor<Attributes.Key.Text, Attributes.Value.Text, out String>> =
            listOf(prompt, context, filename, language)
    }

    /**
     * Both optional parameters default to null, so a call needs only prompt and context.
     */
    public fun default(prompt: String, context: String, filename: String? = null, language: String? = null): TaskCall =
        TaskCall(name.tag(Default.tag), TaskParameters.build {
            add(Schema.prompt, prompt)
            add(Schema.context, context)
            // Each add uses the matching Schema descriptor, so every value lands under that
            // descriptor's key.
            add(Schema.filename, filename)
            add(Schema.language, language)
        })
}
