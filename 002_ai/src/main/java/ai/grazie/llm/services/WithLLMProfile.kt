package ai.grazie.llm.services

import ai.grazie.model.llm.profile.LLMProfile

/**
 * A service bound to one model [profile].
 */
public interface WithLLMProfile {
    /**
     * The profile this service answers for; read-only through this interface.
     */
    public val profile: LLMProfile
}
