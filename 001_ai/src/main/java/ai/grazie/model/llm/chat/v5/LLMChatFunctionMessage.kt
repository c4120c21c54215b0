/*
 * Chat message that carries a named function's output as text; its role is always Function, and it
 * serializes under the "function_message" type name.
 */
package ai.grazie.model.llm.chat.v5

import ai.grazie.model.llm.chat.LLMChatRole
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SafeJsExport
@SerialName("function_message")
public data class LLMChatFunctionMessage(
    val functionName: String,
    override val content: String
) : LLMChatMessage() {
    override val role: LLMChatRole = LLMChatRole.Function
}
