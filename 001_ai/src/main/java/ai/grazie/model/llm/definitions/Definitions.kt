package ai.grazie.model.llm.definitions

import ai.grazie.model.cloud.ContentType
import ai.grazie.model.cloud.exceptions.requireOrBadRequest
import ai.grazie.model.llm.chat.LLMChatRole
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.chat.v5.LLMChatMediaMessage
import ai.grazie.model.llm.chat.v5.LLMChatMessage
import ai.grazie.model.llm.parameters.LLMConfigurationOptions
import ai.grazie.model.llm.profile.LLMProfile
import ai.grazie.utils.attributes.Attributes

/**
 * A parameter descriptor that is sent as the attribute [attributeKey].
 */
public interface WithAttribute {
    public val attributeKey: Attributes.Key

    /** The value of this parameter in [attributes], or null when it is absent. */
    public fun get(attributes: Attributes): Any?
}

/**
 * The request parameters a model accepts.
 */
public interface ParameterDefinition {
    public val supportedLLMParameterDescriptors: Set<LLMParameterDescriptor>

    /** The attribute keys of the supported parameters. */
    public val supportedParameters: Set<Attributes.Key>
        get() = supportedLLMParameterDescriptors.filterIsInstance<WithAttribute>().map { it.attributeKey }.toSet()

    /** Fails as a bad request when [parameters] hold a parameter the model does not accept or one not valid. */
    public fun validateParameters(name: String, parameters: Attributes, profile: LLMProfile) {
        // Computed once, because the supportedParameters getter rebuilds the set on each read.
        val supported = supportedParameters
        for (key in parameters.keys) {
            // The first key not accepted fails the request, naming the key and the profile.
            requireOrBadRequest(key in supported) { "Parameter ${key.fqdn} is not supported by profile ${profile.id} of $name" }
        }
        // Reading each parameter checks its value.
        supportedLLMParameterDescriptors.filterIsInstance<WithAttribute>().forEach { it.get(parameters) }
    }
}

/**
 * The chat roles a model accepts.
 */
public interface RoleDefinition {
    public val supportedRoles: Set<LLMChatRole>

    /** Fails as a bad request when a message has a role the model does not accept. */
    public fun validateMessages(name: String, messages: Array<out LLMChatMessage>) {
        for (message in messages) {
            // The first message with a role not accepted fails the request.
            requireOrBadRequest(message.role in supportedRoles) { "Role ${message.role} is not supported by $name" }
        }
    }
}

/**
 * The media a model accepts in a chat: the [supportedTypes] and at most [maxNumber] items (no limit when null).
 */
public interface MediaDataDefinition {
    public val supportedTypes: Set<ContentType>
    public val maxNumber: Int?

    /** Fails as a bad request when the media of [chat] are of another type or too many. */
    public fun validateMediaData(name: String, chat: LLMChat) {
        // Only media messages count toward the type check and the limit.
        val media = chat.messages.filterIsInstance<LLMChatMediaMessage>()
        // Types are checked before the count, so a wrong type is reported even when there are also
        // too many items.
        media.forEach { requireOrBadRequest(it.mediaType in supportedTypes) { "Media type ${it.mediaType} is not supported by $name" } }
        // A limit of 0 allows no media; null allows any number. For example, with a limit of 2,
        // three images fail.
        maxNumber?.let { max -> requireOrBadRequest(media.size <= max) { "At most $max media items are supported by $name" } }
    }
}

/**
 * How a model chats: its roles, parameters, the defaults of its configuration options and, if it takes any, its media.
 */
public class ChatDefinition(
    public val roleDefinition: RoleDefinition,
    public val parameterDefinition: ParameterDefinition,
    public val modelConfigurationDefaults: Map<LLMConfigurationOptions, (Attributes) -> Attributes> = emptyMap(),
    public val mediaDataDefinition: MediaDataDefinition? = null,
) {
    public fun validateParameters(name: String, parameters: Attributes, profile: LLMProfile): Unit =
        parameterDefinition.validateParameters(name, parameters, profile)

    /** Fails as a bad request when the messages or media of [chat] are not accepted. */
    @Suppress("UNUSED_PARAMETER")
    public fun validateChat(name: String, chat: LLMChat, parameters: Attributes, profile: LLMProfile) {
        // Roles are checked before media, so a role error is reported first.
        roleDefinition.validateMessages(name, chat.messages)
        val media = mediaDataDefinition
        // A missing media definition means no media at all, unlike a null maxNumber, which means
        // no limit.
        if (media == null) {
            requireOrBadRequest(chat.messages.none { it is LLMChatMediaMessage }) { "Media messages are not supported by profile ${profile.id}" }
        } else {
            media.validateMediaData(name, chat)
        }
    }
}

/** How a model completes text: its parameters. */
public class CompletionDefinition(public val parameterDefinition: ParameterDefinition) {
    public fun validateParameters(name: String, parameters: Attributes, profile: LLMProfile): Unit =
        parameterDefinition.validateParameters(name, parameters, profile)
}

/** How a model embeds text: its parameters. */
public class EmbeddingDefinition(public val parameterDefinition: ParameterDefinition) {
    public fun validateParameters(name: String, parameters: Attributes, profile: LLMProfile): Unit =
        parameterDefinition.validateParameters(name, parameters, profile)
}

/**
 * What a model supports for each feature.
 */
public interface FeatureDefinitions {
    /**
     * Every model supplies all three, even for a feature it may not offer.
     */
    public val chatDefinition: ChatDefinition
    public val completionDefinition: CompletionDefinition
    public val embeddingDefinition: EmbeddingDefinition
}
