/*
 * Chat message holding system-level text; its role is fixed to System in the class body, so
 * constructors take only the content.
 */
package ai.grazie.model.llm.chat.v5

import ai.grazie.model.llm.chat.LLMChatRole
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("system_message")
@SafeJsExport
public data class LLMChatSystemMessage(
    override val content: String,
) : LLMChatMessage() {
    override val role: LLMChatRole = LLMChatRole.System

    public companion object
}
