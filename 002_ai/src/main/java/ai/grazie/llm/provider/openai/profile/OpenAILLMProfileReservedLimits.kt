/*
 * Pairs a model name and an optional path prefix with a reserved tpm limit.
 */
package ai.grazie.llm.provider.openai.profile

public data class OpenAILLMProfileReservedLimits(
    val modelName: String,
    val pathPrefix: String? = null,
    val tpm: Int,
)
