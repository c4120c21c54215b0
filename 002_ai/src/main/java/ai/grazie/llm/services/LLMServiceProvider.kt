/*
 * Serves every lookup from the profiles list: profile matches by id and each service lookup passes
 * that match to service, so implementers supply just those two members.
 */
package ai.grazie.llm.services

import ai.grazie.model.llm.profile.LLMProfile
import ai.grazie.model.llm.profile.LLMProfileID

public interface LLMServiceProvider :
    LLMProfileProvider,
    LLMChatServiceProvider,
    LLMCompletionServiceProvider {

    public val profiles: List<LLMProfile>
    public fun service(profile: LLMProfile): LLMService

    override fun profile(id: LLMProfileID): LLMProfile? = profiles.firstOrNull { it.id == id }
    override fun getChats(profile: LLMProfileID): LLMChatService? = profile(profile)?.let(::service)
    override fun getResponses(profile: LLMProfileID): LLMResponsesService? = profile(profile)?.let(::service)
    override fun completions(profile: LLMProfileID): LLMCompletionService? = profile(profile)?.let(::service)

    /**
     * Compares by id only, so a profile with the same id but different other fields still counts
     * as supported.
     */
    public fun isSupportedProfile(profile: LLMProfile): Boolean = profiles.map { it.id }.contains(profile.id)
}
