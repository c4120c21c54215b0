/*
 * Streams replies for an LLMChat as a Flow of LLMStreamData under the name chatResponses, kept
 * apart from the chat service's chat method.
 */
package ai.grazie.llm.services

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.utils.attributes.Attributes
import kotlinx.coroutines.flow.Flow

public interface LLMResponsesService: WithLLMProfile {
    @Deprecated(message = "Do not use LLMPromptID when performing model requests")
    public suspend fun chatResponses(prompt: LLMPromptID, chat: LLMChat, parameters: Attributes = Attributes.empty): Flow<LLMStreamData>

    /**
     * Supplies LLMPromptID.UNKNOWN so only the deprecated overload needs an implementation.
     */
    public suspend fun chatResponses(chat: LLMChat, parameters: Attributes = Attributes.empty): Flow<LLMStreamData> {
        return chatResponses(LLMPromptID.UNKNOWN, chat, parameters)
    }
}
