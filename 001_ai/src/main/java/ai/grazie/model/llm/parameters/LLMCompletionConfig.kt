/*
 * Serializable holder of two optional completion settings, both null when omitted.
 */
package ai.grazie.model.llm.parameters

import kotlinx.serialization.Serializable

@Serializable
public data class LLMCompletionConfig(
    public val completionCodeFilename: String? = null,
    public val completionCodeContext: String? = null,
)
