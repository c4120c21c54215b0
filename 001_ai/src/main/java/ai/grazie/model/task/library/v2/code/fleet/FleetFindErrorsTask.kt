/*
 * Names the task code-find-errors-fleet and assembles calls for it. Schema holds the parameter
 * descriptors: selection, prefix and suffix as required text, language as optional text. default
 * stores the caller's values under them through TaskParameters.build and attaches the name tagged
 * with Default.tag. The keys match the explain-code task, but the task name differs.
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
    replaceWith = ReplaceWith("ai.grazie.gen.tasks.code.fleet.findErrors.CodeFindErrorsFleetTaskDescriptor")
)
public object FleetFindErrorsTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("code-find-errors-fleet")

    public object Schema : TaskSchemaDescriptor {
        public val selection: AttributeDescriptor.Text = AttributeDescriptor.Text("selection")
        public val prefix: AttributeDescriptor.Text = AttributeDescriptor.Text("prefix")
        public val suffix: AttributeDescriptor.Text = AttributeDescriptor.Text("suffix")
        // The only optional key here, so language is the one value default accepts as null.
        public val language: AttributeDescriptor.OptText = AttributeDescriptor.OptText("language")

        // Lists every descriptor declared above, in the same order; keep it in step when a key is
        // added or removed.
        override val all: List<AttributeDescriptor<Attributes.Key.Text, Attributes.Value.Text, out String>> =
            listOf(selection, prefix, suffix, language)
    }

    /**
     * Omitting language leaves it null, and it is still handed to add unchanged.
     */
    public fun default(selection: String, prefix: String, suffix: String, language: String? = null): TaskCall =
        TaskCall(name.tag(Default.tag), TaskParameters.build {
            add(Schema.selection, selection)
            add(Schema.prefix, prefix)
            add(Schema.suffix, suffix)
            add(Schema.language, language)
        })
}
