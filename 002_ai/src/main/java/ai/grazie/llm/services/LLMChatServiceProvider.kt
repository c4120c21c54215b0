/*
 * Looks up chat and responses services by profile id, returning null when none exists.
 */
package ai.grazie.llm.services

import ai.grazie.model.llm.profile.LLMProfileID

public interface LLMChatServiceProvider : LLMProfileProvider {
    public fun getChats(profile: LLMProfileID): LLMChatService?
    public fun getChatsOrFail(profile: LLMProfileID): LLMChatService = getChats(profile) ?: error("Failed to get ${profile.id}")

    public fun getResponses(profile: LLMProfileID): LLMResponsesService?
}
