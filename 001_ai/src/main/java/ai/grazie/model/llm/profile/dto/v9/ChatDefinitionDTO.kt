/*
 * Describes a chat model as serializable data: the role names it accepts, its parameter
 * descriptors, and optional media support, which is null unless given.
 */
package ai.grazie.model.llm.profile.dto.v9

import ai.grazie.model.llm.definitions.LLMParameterDescriptor
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

@SafeJsExport
@Serializable
data class ChatDefinitionDTO(
    val roles: Collection<String>,
    val parameters: Collection<LLMParameterDescriptor>,
    val multimediaDataDefinition: MediaDataDefinitionDTO? = null,
)
