/*
 * Serializable, JS-exported record of one language model profile, holding its features, optional
 * chat and completion definitions, limits, provider details and lifecycle, plus a derived display
 * name.
 */
package ai.grazie.model.llm.profile.dto.v3

import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

@SafeJsExport
@Serializable
public data class LLMProfileDTO(
    val id: LLMProfileID,
    val features: Array<String>,
    val chatDefinition: ChatDefinitionDTO?,
    val completionDefinition: CompletionDefinitionDTO?,
    @Deprecated("Use lifeCycle.deprecated instead")
    val deprecated: Boolean,
    val contextLimit: Int?,
    val maxOutputTokens: Int? = null,
    @Deprecated("Use lifeCycle.experimental instead")
    val experimental: Boolean,
    val provider: String? = null,
    val modelName: String? = null,
    val providerModelID: String? = null,
    @Deprecated("Use multimediaDataDefinition instead")
    val multimodalChatDefinition: MultimodalChatDefinitionDTO? = null,
    val lifeCycle: LifeCycleDTO? = null
) {
    /**
     * The value is computed on each read and has no backing field, so kotlinx.serialization leaves
     * it out of the encoded form.
     */
    public val fullName: String
        get() = when {
            // Both parts must be non-null; for example, provider "A" with modelName "B" gives "A
            // B", while a missing either one falls back to id.id.
            provider != null && modelName != null -> "$provider $modelName"
            else -> id.id
        }
}
