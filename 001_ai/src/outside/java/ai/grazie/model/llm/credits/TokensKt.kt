@file:JvmName("TokensKt")

package ai.grazie.model.llm.credits

import ai.grazie.model.llm.bdg.pricing.LLMUsage

// The generic cache write count is only used when no ephemeral breakdown is present.
public fun Tokens.toLLMTokens(): LLMUsage = LLMUsage(
    promptTokensCount = input,
    regularCompletionTokensCount = output,
    reasoningCompletionTokensCount = thinking,
    cacheInputTokensCount = cacheRead,
    cacheCreationTokensCount = cacheWrite.takeIf { cacheWriteEphemeral5m == 0 && cacheWriteEphemeral1h == 0 } ?: 0,
    cacheCreationTokens5mCount = cacheWriteEphemeral5m,
    cacheCreationTokens1hCount = cacheWriteEphemeral1h,
    serverToolWebFetchRequestsCount = serverToolWebFetchRequests,
    serverToolWebSearchRequestsCount = serverToolWebSearchRequests
)
