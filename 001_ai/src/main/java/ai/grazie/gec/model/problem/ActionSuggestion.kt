/*
 * Defines a closed, serializable set of suggested actions: change a parameter to an optional
 * suggested value, rephrase around, or shorten, with each SerialName acting as the type tag in
 * serialized form.
 */
package ai.grazie.gec.model.problem

import ai.grazie.gec.model.settings.Setting
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SafeJsExport
public sealed class ActionSuggestion {

    /**
     * The two nullable fields default to null, so serialized input may leave them out.
     */
    @Serializable
    @SerialName("ChangeParameter")
    public data class ChangeParameter(
        val parameterId: String,
        val parameterDisplayName: String,
        val suggestedValue: Setting.Value? = null,
        val quickFixText: String? = null,
    ) : ActionSuggestion() {
        public companion object {
            public const val VARIANT: String = "variant"
        }
    }

    /**
     * Data-less objects, so only their type tag is serialized.
     */
    @Serializable
    @SerialName("RephraseAround")
    public object RephraseAround : ActionSuggestion()

    @Serializable
    @SerialName("Shorten")
    public object Shorten : ActionSuggestion()
}
