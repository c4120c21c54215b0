/*
 * Builds calls to the generate-sql task from a required instruction and an optional table
 * description. The default function tags the task name with Default.tag and fills TaskParameters,
 * using the descriptors of the nested Schema as keys.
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

@SafeJsExport
@Deprecated(
    message = "Deprecated in favour of generated task descriptor. A subject for removal in future releases.",
    replaceWith = ReplaceWith("ai.grazie.gen.tasks.code.generateSql.GenerateSqlTaskDescriptor")
)
public object CodeSqlGenerationTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("generate-sql")

    public fun default(
        instruction: String,
        tableDescription: String? = null,
    ): TaskCall = TaskCall(name.tag(Default.tag), TaskParameters.build {
        add(Schema.instruction, instruction)
        // tableDescription defaults to null and goes to an OptText descriptor, unlike instruction,
        // which uses the required Text descriptor.
        add(Schema.tableDescription, tableDescription)
    })

    public object Schema : TaskSchemaDescriptor {
        public val instruction: AttributeDescriptor.Text = AttributeDescriptor.Text("instruction")
        public val tableDescription: AttributeDescriptor.OptText = AttributeDescriptor.OptText("tableDescription")

        // The element type is the common supertype of Text and OptText, with the value side
        // projected as out String? so that both the non-null and the nullable descriptor fit in
        // one list.
        override val all: List<AttributeDescriptor<Attributes.Key.Text, Attributes.Value.Text, out String?>> = listOf(
            instruction,
            tableDescription,
        )
    }
}
