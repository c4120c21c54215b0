package ai.grazie.model.task.library.v2.text.summarize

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

@Deprecated("Deprecated in favour of generated task descriptor. A subject for removal in future releases.",
    level = DeprecationLevel.WARNING,
    replaceWith = ReplaceWith(
        expression = "ai.grazie.gen.tasks.text.resharper.summarizeChat.TextSummarizeChatResharperV2TaskDescriptor"
    )
)
@SafeJsExport
public object TextSummarizeChatResharperTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("text-summarize-chat-resharper")

    public fun default(chat: LLMChat): TaskCall = TaskCall(
        name.tag(Default.tag),
        TaskParameters.build {
            // The chat is added as given. No messages are filtered or reordered in this method.
            add(Schema.chat, chat)
        }
    )

    public object Schema : TaskSchemaDescriptor {
        // This is the same descriptor object as TaskParametersAttributes.Chat.history, so any
        // change to that attribute's key changes this task's key too.
        public val chat: OptLLMChatAttr = TaskParametersAttributes.Chat.history

        // The element type is OptLLMChatAttr rather than a text descriptor, since the one entry is
        // the chat attribute.
        override val all: List<OptLLMChatAttr> = listOf(chat)
    }
}
