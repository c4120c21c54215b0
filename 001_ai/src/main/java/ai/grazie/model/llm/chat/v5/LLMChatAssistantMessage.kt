package ai.grazie.model.llm.chat.v5

import ai.grazie.model.llm.chat.LLMChatRole
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An assistant message of the function-calling protocol: a text answer, or, when [functionName] is set, a call of
 * that function with the JSON arguments in [content].
 */
@Serializable
@SafeJsExport
@SerialName("assistant_message")
public data class LLMChatAssistantMessage(
    override val content: String,
    val functionName: String? = null,
) : LLMChatMessage() {
    /**
     * Not a constructor parameter, so every instance reports Assistant whatever the input held.
     */
    override val role: LLMChatRole = LLMChatRole.Assistant

    /** Whether this message calls a function, which the next message must answer. */
    val isFunctionCall: Boolean get() = functionName != null
}
