/*
 * Holds optional settings for a language model request as a serializable data class, with every
 * field defaulting to null so callers set only what they need.
 */
package ai.grazie.model.llm.parameters

import ai.grazie.model.llm.chat.caching.LLMCachePoints
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * As a data class, equality and copy() go field by field, so copy(temperature = 0.7) derives a
 * variant while every other setting stays as it was.
 */
@Serializable
@SafeJsExport
data class LLMConfig(
    val toolConfig: LLMToolConfig? = null,
    val temperature: Double? = null,
    val functionConfig: LLMFunctionsConfig? = null,
    val length: Long? = null,
    val stopToken: String? = null,
    val seed: Long? = null,
    val topP: Double? = null,
    val topK: Long? = null,
    val dimension: Long? = null,
    val responseFormat: LLMResponseFormatDTO? = null,
    val predictedOutput: String? = null,
    val reasoningEffort: String? = null,
    val reasoningSummary: String? = null,
    val numberOfChoices: Long? = null,
    val cachePoints: LLMCachePoints? = null,
    val completionConfig: LLMCompletionConfig? = null,
    val thinkingBudget: Long? = null,
    val verbosity: String? = null,
    val promptCacheKey: String? = null
) {
    /**
     * default() builds the same value as the no-argument constructor, so default() == LLMConfig()
     * holds under data-class equality.
     */
    companion object {
        /** Config with every parameter left unset. */
        fun default(): LLMConfig = LLMConfig()
    }
}
