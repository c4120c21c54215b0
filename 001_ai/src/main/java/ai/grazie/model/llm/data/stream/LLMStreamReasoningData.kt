/*
 * Carries one streamed reasoning chunk as a serializable LLMStreamData subtype, mapping snake_case
 * JSON keys onto encryptedContent and summaryPart and defaulting every field except id.
 */
package ai.grazie.model.llm.data.stream

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Represents intermediate reasoning data emitted during LLM generation.
 */
@SafeJsExport
@Serializable
public data class LLMStreamReasoningData(
    public val id: String,
    public val summary: List<ReasoningSummary> = listOf(),
    @SerialName("encrypted_content")
    public val encryptedContent: String? = null,
    public val status: String? = null,
    @SerialName("summary_part")
    public val summaryPart: String? = null
) : LLMStreamData() {
    /**
     * Neither field has a default, so decoding a summary entry that lacks type or text fails.
     */
    @Serializable
    public data class ReasoningSummary(
        public val type: String,
        public val text: String
    )

    /**
     * Always empty, so readers of content alone see no reasoning text, which travels in summary
     * and summaryPart instead.
     */
    override val content: String = ""
}
