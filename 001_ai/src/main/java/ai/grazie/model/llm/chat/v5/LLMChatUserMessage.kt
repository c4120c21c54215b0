/*
 * Models a user-written chat message as serializable data, tagged "user_message" when encoded
 * polymorphically.
 */
package ai.grazie.model.llm.chat.v5

import ai.grazie.model.llm.chat.LLMChatRole
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("user_message")
@SafeJsExport
public data class LLMChatUserMessage(override val content: String) : LLMChatMessage() {
    /**
     * Role is fixed here rather than passed in, so every instance reports User.
     */
    override val role: LLMChatRole = LLMChatRole.User
}
