/*
 * Defines a serializable chat message that holds a model's reasoning: an id, summary entries,
 * optional encrypted content and a status. It is serialized under the name reasoning_message, and
 * its role is fixed to assistant and its content to empty text.
 */
package ai.grazie.model.llm.chat.v5

import ai.grazie.model.llm.chat.LLMChatRole
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SafeJsExport
@SerialName("reasoning_message")
public data class LLMChatReasoningMessage(
    @SerialName("id")
    public val id: String,
    @SerialName("summary")
    public val summary: List<ReasoningSummary> = emptyList(),
    @SerialName("encrypted_content")
    public val encryptedContent: String? = null,
    @SerialName("status")
    public val status: String? = null
) : LLMChatMessage() {
    /**
     * The type field is a free string, so no set of summary kinds is enforced here.
     */
    @Serializable
    public data class ReasoningSummary(
        @SerialName("type")
        public val type: String,
        @SerialName("text")
        public val text: String,
    )

    /**
     * Contextual means a serializer for LLMChatRole must be registered in the serializers module,
     * or encoding this field fails.
     */
    @SerialName("role")
    @Contextual
    override val role: LLMChatRole = LLMChatRole.Assistant
    /**
     * Reasoning text lives in summary and encryptedContent, not here.
     */
    override val content: String = ""
}
