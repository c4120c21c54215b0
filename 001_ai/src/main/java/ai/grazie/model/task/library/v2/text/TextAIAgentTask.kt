/*
 * Names one text task and builds calls for it. default puts its text argument into a parameter set
 * under the schema's text attribute. It then pairs that set with the task name tagged by the
 * default tag, giving a ready TaskCall. Schema holds the attribute descriptors the task accepts.
 */
package ai.grazie.model.task.library.v2.text

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.library.v2.Default
import ai.grazie.utils.attributes.AttributeDescriptor
import ai.grazie.utils.multiplatform.SafeJsExport

@Deprecated("in favour of `ai.grazie.gen.tasks.text.aiAgent.TextAiAgentTaskDescriptor`, since 08 Jan 2025")
@SafeJsExport
public object TextAIAgentTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("text-ai-agent")

    public fun default(text: String): TaskCall =
        TaskCall(name.tag(Default.tag), TaskParameters.build {
            add(Schema.text, text)
        })

    @Deprecated("in favour of `ai.grazie.gen.tasks.text.aiAgent.TextAiAgentTaskParams`, since 08 Jan 2025")
    public object Schema : TaskSchemaDescriptor {
        public val text: AttributeDescriptor.Text = AttributeDescriptor.Text("text")

        // all exposes the schema's one attribute, text, as the full list of what the task takes.
        override val all: List<AttributeDescriptor.Text> = listOf(text)
    }
}
