package ai.grazie.model.llm.chat.tool

import ai.grazie.model.llm.utils.getToolChoiceAuto
import ai.grazie.model.llm.utils.getToolChoiceNamed
import ai.grazie.model.llm.utils.getToolChoiceNone
import ai.grazie.model.llm.utils.getToolChoiceRequired
import ai.grazie.utils.attributes.Attributes

import kotlinx.serialization.Serializable

/**
 * A choice of how the model should use the tools
 */
@Serializable
public sealed class LLMToolChoice {
    /**
     * A flag indicating if automatic tool choice is enabled.
     * If `true`, the model will automatically select tools when responding.
     */
    public data class Auto(val value: Boolean) : LLMToolChoice()

    /**
     * A flag indicating if the model should never use tools.
     * If `true`, the model will never select tools when responding.
     */
    public data class None(val value: Boolean) : LLMToolChoice()

    /**
     * A flag indicating if the model should be forced to use a tool.
     * If `true`, the model will always select tools when responding.
     */
    public data class Required(val value: Boolean) : LLMToolChoice()

    /**
     * A specific tool name that must be used by the model when responding.
     */
    public data class Named(val name: String) : LLMToolChoice()

    public companion object {
        /**
         * Checks run in a fixed order, so the first match wins: auto, then none, then named, then
         * required. With both auto and a name set, the result is Auto. Returns null when no flag
         * is true and no name is set.
         */
        public fun from(parameters: Attributes): LLMToolChoice? = when {
            parameters.getToolChoiceAuto() == true -> Auto(true)
            parameters.getToolChoiceNone() == true -> None(true)
            // The name is read twice. If the second read gives null after the first gave a value,
            // this throws rather than returning null.
            parameters.getToolChoiceNamed() != null -> parameters.getToolChoiceNamed()?.let { Named(it) }
                ?: throw IllegalStateException("No name provided for LLM tool choice")
            parameters.getToolChoiceRequired() == true -> Required(true)
            else -> null
        }

        /**
         * Auto, None and Required all map to the same boolean value, so the variant itself is not
         * kept in the result. Only Named keeps its data, as text.
         */
        public fun LLMToolChoice.toAttributeValue(): Attributes.Value = when (this) {
            is Auto -> Attributes.Value.Bool(this.value)
            is None -> Attributes.Value.Bool(this.value)
            is Required -> Attributes.Value.Bool(this.value)
            is Named -> Attributes.Value.Text(this.name)
        }
    }
}
