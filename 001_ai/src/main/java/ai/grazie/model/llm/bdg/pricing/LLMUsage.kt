/*
 * Holds the usage counts of one model call, each defaulting to zero, so pricing code can read
 * plain integers. fromMetadata copies them from stream usage data, turning every absent optional
 * count into 0, while input and output tokens are taken as given.
 */
package ai.grazie.model.llm.bdg.pricing

import ai.grazie.model.llm.data.stream.LLMStreamUsageData

public data class LLMUsage(
    public val inputTokens: Int = 0,
    public val outputTokens: Int = 0,
    public val thinkingTokens: Int = 0,
    public val cacheReadTokens: Int = 0,
    public val cacheWriteTokens: Int = 0,
    public val cacheWriteEphemeral5mTokens: Int = 0,
    public val cacheWriteEphemeral1hTokens: Int = 0,
    public val serverToolWebFetchRequests: Int = 0,
    public val serverToolWebSearchRequests: Int = 0,
    public val serviceTier: String? = null
) {
    public companion object {
        /**
         * A cache read that was never reported is counted as zero rather than null; serviceTier is
         * the only field that stays null when missing.
         */
        public fun fromMetadata(metadata: LLMStreamUsageData): LLMUsage = LLMUsage(
            inputTokens = metadata.inputTokens,
            outputTokens = metadata.outputTokens,
            thinkingTokens = metadata.thinkingTokens ?: 0,
            cacheReadTokens = metadata.cacheReadInputTokens ?: 0,
            cacheWriteTokens = metadata.cacheWriteInputTokens ?: 0,
            cacheWriteEphemeral5mTokens = metadata.cacheWriteEphemeral5mInputTokens ?: 0,
            cacheWriteEphemeral1hTokens = metadata.cacheWriteEphemeral1hInputTokens ?: 0,
            serverToolWebFetchRequests = metadata.serverToolWebFetchRequests ?: 0,
            serverToolWebSearchRequests = metadata.serverToolWebSearchRequests ?: 0,
            serviceTier = metadata.serviceTier
        )
    }
}
