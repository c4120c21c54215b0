package ai.grazie.model.llm.profile.dto.v2

import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/** The [parameters] (parameter keys) a completion model supports. */
@SafeJsExport
@Serializable
public data class CompletionDefinitionDTO(
    val parameters: Array<Attributes.Key>,
)
