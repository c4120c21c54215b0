/*
 * Serializable description of a completion model that holds only its parameter descriptors, with
 * no roles or media definition.
 */
package ai.grazie.model.llm.profile.dto.v9

import ai.grazie.model.llm.definitions.LLMParameterDescriptor
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

@SafeJsExport
@Serializable
data class CompletionDefinitionDTO(
    val parameters: Collection<LLMParameterDescriptor>
)
