/*
 * Serializable assistant message that names a tool by id and toolName, carries content, and is
 * tagged "assistant_message_tool" among LLMChatMessage subtypes.
 */
package ai.grazie.model.llm.chat.v5

import ai.grazie.model.llm.chat.LLMChatRole
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SafeJsExport
@SerialName("assistant_message_tool")
public data class LLMChatAssistantMessageTool(
    val id: String,
    val toolName: String,
    override val content: String,
    val thoughtSignature: String? = null,
) : LLMChatMessage() {
    @Contextual
    override val role: LLMChatRole = LLMChatRole.Assistant
}
