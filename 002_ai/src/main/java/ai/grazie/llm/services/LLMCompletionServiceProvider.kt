/*
 * Resolves a completion service for a profile id; the OrFail variant throws IllegalStateException
 * naming the id instead of returning null.
 */
package ai.grazie.llm.services

import ai.grazie.model.llm.profile.LLMProfileID

public interface LLMCompletionServiceProvider {
    public fun completions(profile: LLMProfileID): LLMCompletionService?
    public fun completionsOrFail(profile: LLMProfileID): LLMCompletionService =
        completions(profile) ?: error("Failed to get ${profile.id} completions")
}
