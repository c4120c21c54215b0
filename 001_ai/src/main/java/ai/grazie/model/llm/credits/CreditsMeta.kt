/*
 * Serializable pairing of an LLM profile ID with its Tokens value.
 */
package ai.grazie.model.llm.credits

import ai.grazie.model.llm.profile.LLMProfileID
import kotlinx.serialization.Serializable

@Serializable
public data class CreditsMeta(
    public val profile: LLMProfileID,
    public val tokens: Tokens
)
