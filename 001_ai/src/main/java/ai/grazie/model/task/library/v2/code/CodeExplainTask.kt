/*
 * Builds a call for the "code-explain" task from a selected piece of code, the text before and
 * after it, and an optional language. The default function fills the task parameters from these
 * values through the Schema descriptors. Schema collects the same four descriptors in one list.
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
@Deprecated("Deprecated in favour of generated task descriptor. A subject for removal in future releases.", ReplaceWith("ai.grazie.gen.tasks.code.explain.CodeExplainTaskDescriptor"))
object CodeExplainTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("code-explain")

    /**
     * Only language may be omitted. It defaults to null and is stored under an OptText descriptor,
     * while the three text arguments are always added.
     */
    fun default(selection: String, prefix: String, suffix: String, language: String? = null): TaskCall = TaskCall(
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

        // This list puts prefix before selection, which differs from the order of the add calls in
        // default. Code that reads all by position sees the order used here.
        override val all: List<AttributeDescriptor<Attributes.Key.Text, Attributes.Value.Text, out String?>> =
            listOf(prefix, selection, suffix, language)
    }
}
