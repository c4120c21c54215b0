/*
 * Implements the shared front half of each LLMService call. Every public entry point first
 * requires the matching LLMFeature in profile.features and fails with a bad request otherwise. It
 * then validates the parameters through profile.featureDefinitions, and only after that hands off
 * to a protected execute hook. Subclasses override just the hooks they support, and a hook left
 * alone answers with a bad request naming the provider.
 */
package ai.grazie.llm.provider.common

import ai.grazie.llm.services.LLMService
import ai.grazie.model.cloud.exceptions.badRequest
import ai.grazie.model.cloud.exceptions.requireOrBadRequest
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.embedding.LLMEmbeddingData
import ai.grazie.model.llm.profile.LLMFeature
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.utils.annotations.ExperimentalAPI
import ai.grazie.utils.attributes.Attributes
import kotlinx.coroutines.flow.Flow

internal abstract class BaseLLMService : LLMService {
    override suspend fun complete(
        prompt: LLMPromptID,
        prefix: String,
        postfix: String,
        parameters: Attributes,
    ): Flow<LLMStreamData> {
        // The feature check runs before validation, so a profile lacking Completion gets this
        // message rather than a parameter error.
        requireOrBadRequest(LLMFeature.Completion in profile.features) {
            "Profile ${profile.id} does not support completion"
        }
        // Validation throws before any provider work starts, so executeComplete only sees
        // parameters that passed the completion definition.
        profile.featureDefinitions.completionDefinition.validateParameters(name, parameters, profile)
        return executeComplete(prompt, prefix, postfix, parameters)
    }

    override suspend fun chat(
        prompt: LLMPromptID,
        chat: LLMChat,
        parameters: Attributes,
    ): Flow<LLMStreamData> {
        requireOrBadRequest(LLMFeature.Chat in profile.features) {
            "Profile ${profile.id} does not support chat"
        }
        // Parameters are checked before the chat itself, so an invalid parameter is reported first
        // even when the chat is also invalid.
        profile.featureDefinitions.chatDefinition.also {
            it.validateParameters(name, parameters, profile)
            it.validateChat(name, chat, parameters, profile)
        }
        return executeChat(prompt, chat, parameters)
    }

    override suspend fun embedWithMetadata(
        text: List<String>,
        parameters: Attributes
    ): LLMEmbeddingData {
        requireOrBadRequest(LLMFeature.Embedding in profile.features) {
            "Profile ${profile.id} does not support embedding"
        }
        // Only the parameters are validated here; the text list is passed to executeEmbed without
        // checks.
        profile.featureDefinitions.embeddingDefinition
            .also { it.validateParameters(name, parameters, profile) }
        return executeEmbed(text, parameters)
    }

    @ExperimentalAPI
    override suspend fun chatResponses(
        prompt: LLMPromptID,
        chat: LLMChat,
        parameters: Attributes
    ): Flow<LLMStreamData> {
        // This path is gated on the Responses feature, yet it runs the same chatDefinition checks
        // as chat, in the same order.
        requireOrBadRequest(LLMFeature.Responses in profile.features) {
            "Profile ${profile.id} does not support responses"
        }
        profile.featureDefinitions.chatDefinition.also {
            it.validateParameters(name, parameters, profile)
            it.validateChat(name, chat, parameters, profile)
        }
        return executeResponses(prompt, chat, parameters)
    }

    /**
     * This is the fallback reached when a profile lists Embedding but the subclass does not
     * override this hook.
     */
    protected open suspend fun executeEmbed(
        text: List<String>,
        parameters: Attributes
    ): LLMEmbeddingData = badRequest("Embeddings is not supported by the $name provider")

    /**
     * Overrides inherit the Attributes.empty defaults, because Kotlin does not allow an overriding
     * function to redeclare default values.
     */
    protected open suspend fun executeComplete(
        prompt: LLMPromptID,
        prefix: String,
        postfix: String,
        parameters: Attributes = Attributes.empty
    ): Flow<LLMStreamData> = badRequest("Completion is not supported by the $name provider")

    /**
     * This is the fallback for chat, reached only after the Chat feature check and chat validation
     * in chat have passed.
     */
    protected open suspend fun executeChat(
        prompt: LLMPromptID,
        chat: LLMChat,
        parameters: Attributes = Attributes.empty
    ): Flow<LLMStreamData> = badRequest("Chat is not supported by the $name provider")

    /**
     * This is the same fallback for the experimental responses path, reached only from
     * chatResponses after its checks pass.
     */
    protected open suspend fun executeResponses(
        prompt: LLMPromptID,
        chat: LLMChat,
        parameters: Attributes = Attributes.empty
    ): Flow<LLMStreamData> = badRequest("Responses is not supported by the $name provider")
}
