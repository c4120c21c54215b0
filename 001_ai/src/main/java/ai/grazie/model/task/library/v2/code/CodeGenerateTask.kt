/*
 * Builds a call for the "code-generate" task from free-text instructions, the code before and
 * after the insertion point, and an optional language. The default function stores each argument
 * under its matching Schema descriptor. Schema gathers those descriptors into one list, with the
 * optional language last.
 */
package ai.grazie.model.task.library.v2.code

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.library.v2.Default
import ai.grazie.utils.attributes.AttributeDescriptor
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlin.ReplaceWith

@SafeJsExport
@Deprecated("Deprecated in favour of generated task descriptor. A subject for removal in future releases.", ReplaceWith("ai.grazie.gen.tasks.code.generate.CodeGenerateTaskDescriptor"))
object CodeGenerateTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("code-generate")

    fun default(
        instructions: String,
        prefix: String,
        suffix: String,
        language: String? = null,
    ): TaskCall = TaskCall(
        name.tag(Default.tag),
        TaskParameters.build {
            add(Schema.instructions, instructions)
            add(Schema.prefix, prefix)
            add(Schema.suffix, suffix)
            add(Schema.language, language)
        },
    )

    object Schema : TaskSchemaDescriptor {
        val instructions = AttributeDescriptor.Text("instructions")
        val prefix = AttributeDescriptor.Text("prefix")
        val suffix = AttributeDescriptor.Text("suffix")
        val language = AttributeDescriptor.OptText("language")

        // Here the list order, starting with instructions, matches the add calls in default.
        override val all: List<AttributeDescriptor<Attributes.Key.Text, Attributes.Value.Text, out String?>> =
            listOf(instructions, prefix, suffix, language)
    }
}
