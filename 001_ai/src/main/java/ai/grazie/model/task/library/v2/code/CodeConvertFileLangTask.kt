/*
 * Builds calls to the code-convert-file-lang task. The default function tags the task name with
 * Default.tag and packs three required text arguments into TaskParameters. Each argument goes
 * under a descriptor from the nested Schema, so Schema is the one place where the key strings
 * live. Schema's all list names the same three descriptors in the order default adds them.
 */
package ai.grazie.model.task.library.v2.code

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.library.v2.Default
import ai.grazie.utils.attributes.AttributeDescriptor
import ai.grazie.utils.multiplatform.SafeJsExport

@SafeJsExport
@Deprecated(
    message = "Deprecated in favour of generated task descriptor. A subject for removal in future releases.",
    replaceWith = ReplaceWith("ai.grazie.gen.tasks.code.convertFileLang.CodeConvertFileLangTaskDescriptor")
)
public object CodeConvertFileLangTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("code-convert-file-lang")

    public fun default(
        sourceLang: String,
        targetLang: String,
        file: String,
    ): TaskCall = TaskCall(name.tag(Default.tag), TaskParameters.build {
        add(Schema.sourceLang, sourceLang)
        add(Schema.targetLang, targetLang)
        add(Schema.file, file)
    })

    public object Schema : TaskSchemaDescriptor {
        public val sourceLang: AttributeDescriptor.Text = AttributeDescriptor.Text("sourceLang")
        public val targetLang: AttributeDescriptor.Text = AttributeDescriptor.Text("targetLang")
        public val file: AttributeDescriptor.Text = AttributeDescriptor.Text("file")

        // Keep this list in step with the descriptors above and with the add calls in default.
        override val all: List<AttributeDescriptor.Text> = listOf(
            sourceLang,
            targetLang,
            file,
        )
    }
}
