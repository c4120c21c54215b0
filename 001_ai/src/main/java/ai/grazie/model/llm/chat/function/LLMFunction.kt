package ai.grazie.model.llm.chat.function

import kotlinx.serialization.Serializable

/**
 * Only the class itself is serializable; Builder is plain mutable state, so build() is the single
 * point where a missing name is rejected. The parameters field uses
 * LLMFunctionParameters.FunctionParametersSerializer rather than the default, so its encoded shape
 * is defined there. Description and parameters default to null, letting a function with only a
 * name be constructed.
 */
@Serializable
/**
 * Represents a function definition for LLM.
 *
 * This data class encapsulates all necessary information about a function that can be called by an LLM,
 * including its name, description, and parameter definitions.
 *
 * @property name The name of the function
 * @property description A human-readable description of what the function does
 * @property parameters The parameter definitions for this function
 */
public data class LLMFunction(
    val name: String,
    val description: String? = null,
    @Serializable(with = LLMFunctionParameters.FunctionParametersSerializer::class)
    val parameters: LLMFunctionParameters? = null
) {
    /**
     * Builder class for constructing [LLMFunction] instances.
     * Properties are set directly before calling [build].
     */
    public class Builder {
        /** Name of the function; must be set before [build] */
        public var name: String? = null

        /** Optional description of the function's purpose */
        public var description: String? = null

        /** Optional parameter definitions for the function */
        public var parameters: LLMFunctionParameters? = null

        /**
         * Builds the [LLMFunction] instance with the configured properties.
         * Requires a function name to be set.
         *
         * @return A new [LLMFunction] instance
         * @throws IllegalArgumentException if name is null
         */
        public fun build(): LLMFunction = LLMFunction(
            requireNotNull(name) { "name is required" },
            description,
            parameters
        )
    }
}
