/*
 * Names a chat task that takes a user prompt and an optional chat history, and builds calls for
 * it. default adds both values to one parameter set under the schema's attributes and tags the
 * name with the default tag. The history attribute is the shared chat descriptor also used by
 * TextGenerateChatTitleTask.
 */
package ai.grazie.model.task.library.v2.text

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.task.exec.OptLLMChatAttr
import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.exec.TaskParametersAttributes
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.library.v2.Default
import ai.grazie.utils.attributes.AttributeDescriptor
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.multiplatform.SafeJsExport

@SafeJsExport
@Deprecated("In favor of GrazieAIChatTask")
public object TextGrazieAIChatTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("text-grazie-ai-chat")

    public fun default(
        userPrompt: String,
        history: LLMChat? = null,
    ): TaskCall =
        TaskCall(name.tag(Default.tag), TaskParameters.build {
            add(Schema.userPrompt, userPrompt)
            // history defaults to null and is handed to add unchanged when the caller omits it.
            add(Schema.history, history)
        })

    public object Schema : TaskSchemaDescriptor {
        public val userPrompt: AttributeDescriptor.Text = AttributeDescriptor.Text("userPrompt")
        public val history: OptLLMChatAttr = TaskParametersAttributes.Chat.history

        // The element type is widened because the list mixes a text descriptor and a chat
        // descriptor.
        override val all: List<AttributeDescriptor<out Attributes.Key, out Attributes.Value, out Any>> = listOf(userPrompt, history)
    }
}
