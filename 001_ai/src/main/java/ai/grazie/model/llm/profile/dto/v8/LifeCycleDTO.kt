/*
 * Holds three serializable lifecycle flags; preview defaults to false, so input lacking it still
 * decodes.
 */
package ai.grazie.model.llm.profile.dto.v8

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

@SafeJsExport
@Serializable
data class LifeCycleDTO(
    val deprecated: Boolean,
    val experimental: Boolean,
    val preview: Boolean = false,
) {
    companion object
}
