/*
 * Maps a profile id to its LLMProfile, or null when unknown.
 */
package ai.grazie.llm.services

import ai.grazie.model.llm.profile.LLMProfile
import ai.grazie.model.llm.profile.LLMProfileID

public interface LLMProfileProvider {
    public fun profile(id: LLMProfileID): LLMProfile?
}
