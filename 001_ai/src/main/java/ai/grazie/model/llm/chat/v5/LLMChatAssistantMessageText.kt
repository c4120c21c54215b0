/*
 * Serializable assistant text reply, tagged "assistant_message_text" among LLMChatMessage
 * subtypes, with an optional thoughtSignature that defaults to null.
 */
package ai.grazie.model.llm.chat.v5

import ai.grazie.model.llm.chat.LLMChatRole
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SafeJsExport
@SerialName("assistant_message_text")
public data class LLMChatAssistantMessageText(
    override val content: String,
    val thoughtSignature: String? = null
) : LLMChatMessage() {
    /**
     * The role is set in the body rather than the constructor, so no caller can change it.
     */
    @Contextual
    override val role: LLMChatRole = LLMChatRole.Assistant
}
