/*
 * Streams chat replies as a Flow of LLMStreamData for a given LLMChat and optional Attributes.
 */
package ai.grazie.llm.services

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.utils.attributes.Attributes
import kotlinx.coroutines.flow.Flow

public interface LLMChatService: WithLLMProfile {
    @Deprecated(message = "Do not use LLMPromptID when performing model requests")
    public suspend fun chat(prompt: LLMPromptID, chat: LLMChat, parameters: Attributes = Attributes.empty): Flow<LLMStreamData>

    /**
     * Implementers only write the deprecated overload; this default passes LLMPromptID.UNKNOWN so
     * callers need no prompt id.
     */
    public suspend fun chat(chat: LLMChat, parameters: Attributes = Attributes.empty): Flow<LLMStreamData> {
        return chat(LLMPromptID.UNKNOWN, chat, parameters)
    }
}
