/*
 * Builds a TaskCall for the commit-message task from a diff list, a text and an optional
 * instruction. The values are keyed by the nested Schema's descriptors and paired with the task
 * name tagged by Default.tag.
 */
package ai.grazie.model.task.library.v2.vcs.fleet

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
    ReplaceWith("ai.grazie.gen.tasks.vcs.generateCommitMessage.VcsGenerateCommitMessageV2TaskDescriptor")
)
@SafeJsExport
object VcsGenerateCommitMessageV2Task : TaskNameDescriptor {
    override val name: TaskName = TaskName("vcs-generate-commit-message-v2")

    fun default(
        diff: List<String>,
        text: String,
        instruction: String? = null
    ): TaskCall =
        TaskCall(
            name.tag(Default.tag), TaskParameters.build {
                add(Schema.diff, diff)
                add(Schema.text, text)
                // instruction is null when callers omit it, and it is handed to add as is against
                // the OptText descriptor.
                add(Schema.instruction, instruction)
            }
        )

    object Schema : TaskSchemaDescriptor {
        val diff = VcsDiffAttr("diff")

        val text = AttributeDescriptor.OptText("text")

        val instruction = AttributeDescriptor.OptText("instruction")

        // The out projections widen the element type so that descriptors with different key, value
        // and type arguments, such as VcsDiffAttr and OptText, fit in one list.
        override val all: List<AttributeDescriptor<out Attributes.Key, out Attributes.Value, out Any>> =
            listOf(diff, text, instruction)
    }
}
