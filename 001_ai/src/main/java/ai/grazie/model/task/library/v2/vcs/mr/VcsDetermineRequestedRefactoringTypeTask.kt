/*
 * Declares a task that infers a refactoring type from a comment and a code fragment. It gives the
 * task name, a schema of two text attributes, and a helper that packs both strings into a task
 * call tagged as the default variant.
 */
package ai.grazie.model.task.library.v2.vcs.mr

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.library.v2.Default
import ai.grazie.utils.attributes.AttributeDescriptor
import ai.grazie.utils.multiplatform.SafeJsExport

@Deprecated("Deprecated in favour of generated task descriptor. A subject for removal in future releases.",
    ReplaceWith("ai.grazie.gen.tasks.vcs.mr.inferRefactoringType.VcsInferRefactoringTypeTaskDescriptor")
)
@SafeJsExport
public object VcsDetermineRequestedRefactoringTypeTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("vcs-infer-refactoring-type")

    public object Schema : TaskSchemaDescriptor {
        public val comment: AttributeDescriptor.Text = AttributeDescriptor.Text("comment")

        public val codeFragment: AttributeDescriptor.Text = AttributeDescriptor.Text("codeFragment")

        // Lists comment and then codeFragment as the schema's full set, so an attribute added to
        // Schema must also be added here.
        override val all: List<AttributeDescriptor.Text> = listOf(comment, codeFragment)
    }

    /**
     * Tags the name with Default.tag and keys each parameter by a Schema descriptor, so the call's
     * keys match the declared schema.
     */
    public fun default(comment: String, codeFragment: String): TaskCall = TaskCall(name.tag(Default.tag), TaskParameters.build {
        add(Schema.comment, comment)
        add(Schema.codeFragment, codeFragment)
    })
}
