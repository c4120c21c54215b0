package ai.grazie.model.llm.profile.dto.v8

import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * The v8 profile DTO: as v9, with the parameters given as keys. Fields after contextLimit default to null.
 */
@SafeJsExport
@Serializable
public data class LLMProfileDTO(
    val id: LLMProfileID,
    val features: Array<String>,
    val chatDefinition: ChatDefinitionDTO?,
    val completionDefinition: CompletionDefinitionDTO?,
    val contextLimit: Int?,
    val maxOutputTokens: Int? = null,
    val provider: String? = null,
    val modelName: String? = null,
    val providerModelID: String? = null,
    val lifeCycle: LifeCycleDTO? = null,
)

/** The message [roles] and the [parameters] (parameter keys) a chat model supports. */
@SafeJsExport
@Serializable
public data class ChatDefinitionDTO(
    val roles: Array<String>,
    val parameters: Array<Attributes.Key>,
)
