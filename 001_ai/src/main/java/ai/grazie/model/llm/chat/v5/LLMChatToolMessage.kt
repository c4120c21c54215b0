/*
 * Chat message carrying a tool call's output: callers supply the id, tool name and result, while
 * the role is fixed to Tool.
 */
package ai.grazie.model.llm.chat.v5

import ai.grazie.model.llm.chat.LLMChatRole
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("tool_message")
@SafeJsExport
public data class LLMChatToolMessage(
    val id: String,
    val toolName: String,
    val result: String,
) : LLMChatMessage() {
    @Contextual
    override val role: LLMChatRole = LLMChatRole.Tool

    /**
     * Set from result at construction, so content always holds the tool's result text.
     */
    public override val content: String = result

    public companion object
}
