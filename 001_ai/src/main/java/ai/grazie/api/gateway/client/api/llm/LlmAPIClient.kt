package ai.grazie.api.gateway.client.api.llm

import ai.grazie.api.gateway.api.llm.LlmAPI
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.logging.AnnotationLogger
import ai.grazie.llm.api.model.ChatModels
import ai.grazie.model.cloud.AuthType
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.data.stream.LLMStreamFinishMetaData
import ai.grazie.model.llm.data.stream.LLMStreamQuotaMetaData
import ai.grazie.model.llm.data.stream.LLMStreamText
import ai.grazie.model.llm.data.stream.LLMStreamToolCall
import ai.grazie.model.llm.data.stream.LLMStreamUnknownMetaData
import ai.grazie.utils.json.JSON
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The client of the LLM service behind the gateway: streams a profile's answers to chats.
 */
class LlmAPIClient(
    url: String,
    auth: AuthType,
    client: SuspendableHTTPClient,
    json: JSON,
    override var annotationLogger: AnnotationLogger,
) : SuspendableCloudClient(url, auth, client, json) {
    /** Streams the answer of the request's profile to its chat, piece by piece. */
    suspend fun chat(request: ChatModels.Stream.V9.Request): Flow<LLMStreamData> =
        receiveContinuousSSEV2(LlmAPI.Chat.Stream.V9, request, LlmAPI.Chat.Stream.V9.LLMDataSerializer).map { data ->
            when (data) {
                is ChatModels.Stream.V9.LLMData.Content -> LLMStreamText(data.content, data.choiceIndex)
                is ChatModels.Stream.V9.LLMData.ToolCall -> LLMStreamToolCall(data.choiceIndex, data.parallelToolIndex, data.id, data.name, data.content)
                is ChatModels.Stream.V9.LLMData.QuotaMetadata -> LLMStreamQuotaMetaData(data.updated, data.spent)
                is ChatModels.Stream.V9.LLMData.FinishMetadata -> LLMStreamFinishMetaData(data.reason, data.choiceIndex)
                is ChatModels.Stream.V9.LLMData.UnknownMetadata -> LLMStreamUnknownMetaData
            }
        }
}
