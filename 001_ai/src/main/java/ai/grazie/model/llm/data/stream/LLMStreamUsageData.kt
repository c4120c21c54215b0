/*
 * Holds the token and server-tool request counts reported in an LLM stream as a metadata item, and
 * lets two such reports be merged into a running total with the plus operator.
 */
package ai.grazie.model.llm.data.stream

import ai.grazie.utils.multiplatform.SafeJsExport

@SafeJsExport
public data class LLMStreamUsageData(
    val outputTokens: Int,
    val inputTokens: Int,
    val cacheReadInputTokens: Int? = 0,
    val cacheWriteInputTokens: Int? = 0,
    val thinkingTokens: Int? = 0,
    val cacheWriteEphemeral5mInputTokens: Int? = 0,
    val cacheWriteEphemeral1hInputTokens: Int? = 0,
    val serverToolWebFetchRequests: Int? = 0,
    val serverToolWebSearchRequests: Int? = 0,
    val serviceTier: String? = null,
) : LLMStreamMetaData() {
    /**
     * Adds each count field by field, reading null as 0, so every summed count in the result is
     * non-null; serviceTier keeps this side's value and uses other's only when this one is null.
     * For example, thinkingTokens null plus 5 gives 5.
     */
    public operator fun plus(other: LLMStreamUsageData): LLMStreamUsageData = LLMStreamUsageData(
        outputTokens + other.outputTokens,
        inputTokens + other.inputTokens,
        (cacheReadInputTokens ?: 0) + (other.cacheReadInputTokens ?: 0),
        (cacheWriteInputTokens ?: 0) + (other.cacheWriteInputTokens ?: 0),
        (thinkingTokens ?: 0) + (other.thinkingTokens ?: 0),
        (cacheWriteEphemeral5mInputTokens ?: 0) + (other.cacheWriteEphemeral5mInputTokens ?: 0),
        (cacheWriteEphemeral1hInputTokens ?: 0) + (other.cacheWriteEphemeral1hInputTokens ?: 0),
        (serverToolWebFetchRequests ?: 0) + (other.serverToolWebFetchRequests ?: 0),
        (serverToolWebSearchRequests ?: 0) + (other.serverToolWebSearchRequests ?: 0),
        serviceTier ?: other.serviceTier
    )
}
