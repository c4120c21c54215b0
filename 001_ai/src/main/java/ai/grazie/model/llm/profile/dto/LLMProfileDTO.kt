package ai.grazie.model.llm.profile.dto

import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * The first profile DTO: the profile [id], its [features] and the parameters of its completion.
 */
@SafeJsExport
@Serializable
@Deprecated(message = "In favor of ai.grazie.model.llm.profile.dto.v2.LLMProfileDTO")
public data class LLMProfileDTO(
    val id: LLMProfileID,
    val features: Set<String>,
    @Suppress("DEPRECATION")
    val completionDefinition: CompletionDefinitionDTO?,
    val contextLimit: Int?,
)
