package ai.grazie.model.llm.profile.dto.v3

import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/** The message [roles] and the [parameters] (parameter keys) a chat model supports. */
@SafeJsExport
@Serializable
public data class ChatDefinitionDTO(
    val roles: Array<String>,
    val parameters: Array<Attributes.Key>,
)

/** The [parameters] (parameter keys) a completion model supports. */
@SafeJsExport
@Serializable
public data class CompletionDefinitionDTO(
    val parameters: Array<Attributes.Key>,
)

/** The media a chat model accepts: the [supportedTypes] and at most [maxNumber] items (no limit when null). */
@SafeJsExport
@Serializable
public data class MultimodalChatDefinitionDTO(
    val supportedTypes: Array<ai.grazie.model.cloud.ContentType>,
    val maxNumber: Int? = null,
)

/** Whether a profile is [deprecated] or [experimental]. */
@SafeJsExport
@Serializable
public data class LifeCycleDTO(
    val deprecated: Boolean,
    val experimental: Boolean,
)
