package ai.grazie.model.llm.credits

import kotlinx.serialization.Serializable

/**
 * LLM tokens.
 */
@Serializable
public data class Tokens(
    val input: Int = 0,
    val output: Int = 0,

    val thinking: Int = 0,

    val cacheRead: Int = 0,
    val cacheWrite: Int = 0,
    val cacheWriteEphemeral5m: Int = 0,
    val cacheWriteEphemeral1h: Int = 0,

    val serverToolWebFetchRequests: Int = 0,
    val serverToolWebSearchRequests: Int = 0,
)
