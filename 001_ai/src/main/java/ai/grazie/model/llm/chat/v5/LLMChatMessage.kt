/*
 * Serializable sealed base for chat messages, where each subtype supplies a role and possibly null
 * text content.
 */
package ai.grazie.model.llm.chat.v5

import ai.grazie.model.llm.chat.LLMChatRole
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

@Serializable
@SafeJsExport
public sealed class LLMChatMessage() {
    public abstract val role: LLMChatRole
    public abstract val content: String?
}
