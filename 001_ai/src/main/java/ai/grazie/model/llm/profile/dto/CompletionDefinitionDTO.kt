/*
 * Deprecated serializable data class that wraps a set of attribute keys as its parameters; the v2
 * class replaces it.
 */
package ai.grazie.model.llm.profile.dto

import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * Equality compares the key sets, so key order and duplicate keys make no difference.
 */
@SafeJsExport
@Serializable
@Deprecated(message = "In favor of ai.grazie.model.llm.profile.dto.v2.CompletionDefinitionDTO")
public data class CompletionDefinitionDTO(
    val parameters: Set<Attributes.Key>
)
