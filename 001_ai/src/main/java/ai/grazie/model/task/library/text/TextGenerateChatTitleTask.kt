/*
 * Describes the "text-generate-chat-title" task, whose only parameter is a chat. default() tags
 * the task name with the plain "default" tag and stores the chat under Schema.chat. That attribute
 * is not declared in this file; it reuses the shared chat-history descriptor from
 * TaskParametersAttributes.
 */
package ai.grazie.model.task.library.text

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.task.exec.OptLLMChatAttr
import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.exec.TaskParametersAttributes
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.id.TaskTag
import ai.grazie.model.task.id.TaskTagDescriptor
import ai.grazie.utils.multiplatform.SafeJsExport

@SafeJsExport
@Deprecated("Replace with V2 task descriptor")
public object TextGenerateChatTitleTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("text-generate-chat-title")

    /**
     * The chat argument is non-null, even though Schema.chat has the optional chat attribute type.
     */
    public fun default(
        chat: LLMChat,
    ): TaskCall = TaskCall(
        name.tag(LLM.Default.tag),
        TaskParameters.build {
            add(LLM.Default.Schema.chat, chat)
        }
    )

    public object LLM {
        public object Default : TaskTagDescriptor.Stable {
            override val tag: TaskTag = TaskTag("default")

            public object Schema: TaskSchemaDescriptor {
                // Pointing at TaskParametersAttributes.Chat.history puts the chat under the same
                // key as TextGrazieAIChatTask's history.
                public val chat: OptLLMChatAttr = TaskParametersAttributes.Chat.history

                override val all: List<OptLLMChatAttr> = listOf(
                    chat,
                )
            }
        }
    }
}
