/*
 * Describes the task named code-explain-fleet and builds calls to it. The nested Schema object
 * declares one descriptor per parameter key and gathers them in all. Three keys are required text
 * and one is optional. default writes the caller's strings under those descriptors into a
 * TaskParameters and pairs that with the task name tagged by Default.tag.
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
    replaceWith = ReplaceWith("ai.grazie.gen.tasks.code.fleet.explain.CodeExplainFleetTaskDescriptor")
)
public object FleetExplainCodeTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("code-explain-fleet")

    public object Schema : TaskSchemaDescriptor {
        public val selection: AttributeDescriptor.Text = AttributeDescriptor.Text("selection")
        public val prefix: AttributeDescriptor.Text = AttributeDescriptor.Text("prefix")
        public val suffix: AttributeDescriptor.Text = AttributeDescriptor.Text("suffix")
        // OptText, unlike the three Text keys above, is the descriptor that default fills from a
        // nullable String.
        public val language: AttributeDescriptor.OptText = AttributeDescriptor.OptText("language")

        // Holds the four descriptors in declaration order; a descriptor declared above but not
        // listed here is absent from all.
        override val all: List<AttributeDescriptor<Attributes.Key.Text, Attributes.Value.Text, out String>> =
            listOf(selection, prefix, suffix, language)
    }

    public fun default(selection: String, prefix: String, suffix: String, language: String? = null): TaskCall =
        TaskCall(name.tag(Default.tag), TaskParameters.build {
            add(Schema.selection, selection)
            add(Schema.prefix, prefix)
            add(Schema.suffix, suffix)
            // language goes to the builder exactly as given, null included, since its descriptor
            // is OptText.
            add(Schema.language, language)
        })
}
