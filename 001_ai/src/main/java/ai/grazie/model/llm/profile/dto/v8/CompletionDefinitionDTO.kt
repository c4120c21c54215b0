package ai.grazie.model.llm.profile.dto.v8

import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * @property parameters: the supported parameters (parameter keys) for completion
 */
@SafeJsExport
@Serializable
data class CompletionDefinitionDTO(
    val parameters: Array<Attributes.Key>,
) {
    /**
     * The empty companion object gives callers a place to attach extension members such as
     * factories or serializers.
     */
    companion object
}
