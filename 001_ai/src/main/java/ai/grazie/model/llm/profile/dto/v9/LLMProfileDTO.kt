/*
 * Serializable, JS-exported record of an LLM profile's identifier, features, optional chat and
 * completion definitions, token limits, provider details and lifecycle, plus a derived display
 * name.
 */
package ai.grazie.model.llm.profile.dto.v9

import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

@Serializable
@SafeJsExport
public data class LLMProfileDTO(
    public val id: LLMProfileID,
    public val features: Collection<String>,
    public val chatDefinition: ChatDefinitionDTO?,
    public val completionDefinition: CompletionDefinitionDTO?,
    public val contextLimit: Int?,
    public val maxOutputTokens: Int? = null,
    public val provider: String? = null,
    public val modelName: String? = null,
    public val providerModelID: String? = null,
    public val lifeCycle: LifeCycleDTO? = null,
) {
    /**
     * Recomputed on every access; only when both provider and modelName are set does it join them
     * with a space (provider "P", modelName "M" gives "P M"), otherwise it falls back to id.id.
     */
    public val fullName: String get() = if (provider != null && modelName != null) "$provider $modelName" else id.id

    public companion object
}
