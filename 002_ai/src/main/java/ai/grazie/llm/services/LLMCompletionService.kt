/*
 * Streams text completion for a prefix and optional postfix, returning a Flow of LLMStreamData.
 */
package ai.grazie.llm.services

import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.utils.attributes.Attributes
import kotlinx.coroutines.flow.Flow

public interface LLMCompletionService: WithLLMProfile {
    @Deprecated(message = "Do not use LLMPromptID when performing model requests")
    public suspend fun complete(prompt: LLMPromptID, prefix: String, postfix: String = "", parameters: Attributes = Attributes.empty): Flow<LLMStreamData>

    /**
     * Forwards to the deprecated overload with LLMPromptID.UNKNOWN; the postfix defaults to empty,
     * so plain prefix completion needs only the prefix.
     */
    public suspend fun complete(prefix: String, postfix: String = "", parameters: Attributes = Attributes.empty): Flow<LLMStreamData> {
        return complete(LLMPromptID.UNKNOWN, prefix, postfix, parameters)
    }
}
