/*
 * Joins completion, chat, embedding and responses services into one named service whose
 * allowedCountries is null unless overridden.
 */
package ai.grazie.llm.services

import ai.grazie.utils.mpp.geo.Country

public interface LLMService: LLMCompletionService, LLMChatService, LLMEmbeddingService, LLMResponsesService {
    public val name: String
    public val allowedCountries: Set<Country>?
        get() = null
}
