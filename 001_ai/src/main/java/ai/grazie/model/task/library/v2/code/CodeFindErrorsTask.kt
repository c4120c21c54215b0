/*
 * Builds a call for the "code-find-errors" task from a selection of code, the code before and
 * after it, and an optional language. The parameters and Schema descriptors match those of the
 * explain task, and only the task name differs. The default function keys each value by its
 * descriptor, and Schema lists all four descriptors.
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
@Deprecated("Deprecated in favour of generated task descriptor. A subject for removal in future releases.", ReplaceWith("ai.grazie.gen.tasks.code.findErrors.CodeFindErrorsTaskDescriptor"))
object CodeFindErrorsTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("code-find-errors")

    fun default(
        selection: String,
        prefix: String,
        suffix: String,
        language: String? = null,
    ): TaskCall = TaskCall(
        name.tag(Default.tag),
        TaskParameters.build {
            add(Schema.selection, selection)
            add(Schema.prefix, prefix)
            add(Schema.suffix, suffix)
            add(Schema.language, language)
        },
    )

    object Schema : TaskSchemaDescriptor {
        val selection = AttributeDescriptor.Text("selection")
        val prefix = AttributeDescriptor.Text("prefix")
        val suffix = AttributeDescriptor.Text("suffix")
        val language = AttributeDescriptor.OptText("language")

        // As in the explain task, prefix comes before selection here, so this order differs from
        // the add calls above.
        override val all: List<AttributeDescriptor<Attributes.Key.Text, Attributes.Value.Text, out String?>> =
            listOf(prefix, selection, suffix, language)
    }
}
