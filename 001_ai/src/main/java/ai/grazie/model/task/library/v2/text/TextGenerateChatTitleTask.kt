/*
 * Names one task that takes a chat and builds calls for it. default places the given LLMChat into
 * a parameter set under the schema's chat attribute. It pairs that set with the name tagged by the
 * default tag. The schema declares no attribute of its own but reuses a shared chat descriptor.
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
import ai.grazie.utils.multiplatform.SafeJsExport

// Deprecated in favour of generated task descriptor.
// A subject for removal in future releases.
@Deprecated(
    message = "Deprecated in favour of generated task descriptor. A subject for removal in future releases.",
    replaceWith = ReplaceWith(
        expression = "ai.grazie.gen.tasks.text.generateChatTitle.TextGenerateChatTitleV2TaskDescriptor"
    )
)
@SafeJsExport
public object TextGenerateChatTitleTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("text-generate-chat-title")

    public fun default(chat: LLMChat): TaskCall =
        TaskCall(name.tag(Default.tag), TaskParameters.build {
            add(Schema.chat, chat)
        })

    public object Schema : TaskSchemaDescriptor {
        // Reusing TaskParametersAttributes.Chat.history gives this attribute the same descriptor
        // as the history attribute in TextGrazieAIChatTask, so both tasks file a chat under one
        // key.
        public val chat: OptLLMChatAttr = TaskParametersAttributes.Chat.history

        override val all: List<OptLLMChatAttr> = listOf(chat)
    }
}
