package ai.grazie.llm.provider.gateway

import ai.grazie.api.gateway.client.api.llm.LlmAPIClient
import ai.grazie.llm.api.model.ChatModels
import ai.grazie.llm.provider.common.BaseLLMService
import ai.grazie.llm.services.LLMService
import ai.grazie.llm.services.LLMServiceProvider
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.profile.LLMProfile
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.utils.attributes.Attributes
import kotlinx.coroutines.flow.Flow

/**
 * Serves the [profiles] through the LLM service behind the API gateway, which [client] talks to.
 */
public class GatewayLLMServiceProvider(
    private val client: LlmAPIClient,
    override val profiles: List<LLMProfile>,
) : LLMServiceProvider {
    /**
     * A new service is made on each call; [profile] is used as given, without checking that it is
     * among [profiles].
     */
    override fun service(profile: LLMProfile): LLMService = GatewayLLMService(client, profile)
}

/**
 * Sends the chats of [profile], once checked against its definitions, to the gateway's chat stream.
 */
internal class GatewayLLMService(
    private val client: LlmAPIClient,
    override val profile: LLMProfile,
) : BaseLLMService() {
    override val name: String = "gateway"

    /**
     * Every request names this service's profile by id; [parameters] go along unchanged.
     */
    override suspend fun executeChat(prompt: LLMPromptID, chat: LLMChat, parameters: Attributes): Flow<LLMStreamData> =
        client.chat(ChatModels.Stream.V9.Request(prompt, profile.id, chat, parameters))
}
