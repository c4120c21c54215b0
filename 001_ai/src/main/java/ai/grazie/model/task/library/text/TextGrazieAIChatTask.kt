/*
 * Describes the "text-grazie-ai-chat" task, which takes a user prompt and an optional chat
 * history. default() tags the task name with llm-basic and adds both values through the Schema
 * descriptors. The schema mixes a text descriptor with the shared optional chat-history
 * descriptor. The deprecated Params class builds the same two attributes directly from its
 * constructor values.
 */
package ai.grazie.model.task.library.text

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.task.exec.OptLLMChatAttr
import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.exec.TaskParametersAttributes
import ai.grazie.model.task.exec.TaskParametersAttributesExt
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.id.TaskTag
import ai.grazie.model.task.id.TaskTagDescriptor
import ai.grazie.utils.attributes.AttributeDescriptor
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.multiplatform.SafeJsExport

import kotlinx.serialization.Serializable

@SafeJsExport
@Deprecated("Replace with V2 task descriptor")
public object TextGrazieAIChatTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("text-grazie-ai-chat")

    /**
     * history defaults to null and is still passed to add. How a null history ends up in the
     * parameters is decided by add for the optional chat attribute.
     */
    public fun default(
        userPrompt: String,
        history: LLMChat? = null,
    ): TaskCall = TaskCall(
        name.tag(LLM.Basic.tag),
        TaskParameters.build {
            add(LLM.Basic.Schema.userPrompt, userPrompt)
            add(LLM.Basic.Schema.history, history)
        }
    )

    public object LLM {
        public object Basic : TaskTagDescriptor.Stable {
            override val tag: TaskTag = TaskTag("llm-basic")

            public object Schema : TaskSchemaDescriptor {
                public val userPrompt: AttributeDescriptor.Text = AttributeDescriptor.Text("userPrompt")
                public val history: OptLLMChatAttr = TaskParametersAttributes.Chat.history

                // The element type uses out-projected wildcards because the list holds both a Text
                // descriptor and an OptLLMChatAttr.
                override val all: List<AttributeDescriptor<out Attributes.Key, out Attributes.Value, out Any>> = listOf(
                    userPrompt, history
                )
            }

            @Deprecated("Use schema with task builder")
            @Serializable(with = TaskParameters.Serializer::class)
            public class Params(
                public val userPrompt: String,
                public val history: LLMChat? = null,
            ) : TaskParameters() {
                /**
                 * The "userPrompt" literal must match the name given to Schema.userPrompt. The
                 * with block brings TaskParametersAttributesExt into scope so that chatHistoryOpt
                 * can write the optional history, which may be null.
                 */
                override val attributes: Attributes = Attributes.build {
                    text("userPrompt", userPrompt)
                    with(TaskParametersAttributesExt) {
                        chatHistoryOpt(history)
                    }
                }
            }
        }
    }
}
