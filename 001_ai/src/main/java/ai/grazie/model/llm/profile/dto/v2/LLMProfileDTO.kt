package ai.grazie.model.llm.profile.dto.v2

import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * The second profile DTO: as the first, with the completion parameters as [CompletionDefinitionDTO].
 */
@SafeJsExport
@Serializable
public data class LLMProfileDTO(
    val id: LLMProfileID,
    val features: Array<String>,
    val completionDefinition: CompletionDefinitionDTO?,
    val contextLimit: Int?,
)
