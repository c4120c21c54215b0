@file:JvmName("TokensKt")

package ai.grazie.model.llm.credits

import ai.grazie.model.llm.bdg.pricing.LLMUsage

// The generic cache write count is only used when no ephemeral breakdown is present.
public fun Tokens.toLLMTokens(): LLMUsage = LLMUsage(
    inputTokens = input,
    outputTokens = output,
    thinkingTokens = thinking,
    cacheReadTokens = cacheRead,
    cacheWriteTokens = cacheWrite.takeIf { cacheWriteEphemeral5m == 0 && cacheWriteEphemeral1h == 0 } ?: 0,
    cacheWriteEphemeral5mTokens = cacheWriteEphemeral5m,
    cacheWriteEphemeral1hTokens = cacheWriteEphemeral1h,
    serverToolWebFetchRequests = serverToolWebFetchRequests,
    serverToolWebSearchRequests = serverToolWebSearchRequests
)
