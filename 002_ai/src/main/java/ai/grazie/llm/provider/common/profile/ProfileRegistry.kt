/*
 * Keeps enabled cloud profiles in a map keyed by id; registration filters out disabled profiles
 * and logs either outcome.
 */
package ai.grazie.llm.provider.common.profile

import ai.grazie.llm.profile.CloudLLMProfile
import ai.grazie.model.llm.profile.LLMProfileID

open class ProfileRegistry {
    private val profiles = mutableMapOf<LLMProfileID, CloudLLMProfile>()

    fun register(profile: CloudLLMProfile) {
        if (profile.isEnabled()) {
            // A later registration with the same id replaces the earlier entry.
            profiles[profile.id] = profile
            profileRegistryLogger.info { "Registered LLM profile for ${profile.type}: ${profile.id}" }
        } else profileRegistryLogger.info { "Skipped registration for ${profile.type} LLM profile  ${profile.id}" }
    }

    /**
     * Returns a copied list, so later registrations don't change it.
     */
    fun getAll(): List<CloudLLMProfile> = profiles.values.toList()

    fun get(id: LLMProfileID): CloudLLMProfile? = profiles[id]
}
