package ai.grazie.model.llm.chat.caching

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * The points up to which the [tools] and the [messages] of a request may be cached by the model provider.
 */
@Serializable
@SafeJsExport
public data class LLMCachePoints(
    val tools: List<LLMCachePoint> = emptyList(),
    val messages: List<LLMCachePoint> = emptyList(),
)
