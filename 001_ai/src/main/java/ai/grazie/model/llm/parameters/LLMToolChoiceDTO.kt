/*
 * Holds one serializable tool-choice setting from four nullable options, and construction enforces
 * that exactly one option is present.
 */
package ai.grazie.model.llm.parameters

import kotlinx.serialization.Serializable

@Serializable
data class LLMToolChoiceDTO(
    val named: String? = null,
    val required: Boolean? = null,
    val auto: Boolean? = null,
    val none: Boolean? = null
) {
    init {
        // A present `false` still counts, so `auto = true, none = false` gives 2 and throws
        // IllegalArgumentException, as does setting nothing.
        require(listOf(named, required, auto, none).count { it != null } == 1) {
            "Only one of `named`, `required`, `auto`, or `none` must be set"
        }
    }
}
