/*
 * Serializable sealed type holding either a plain string value or a function name.
 */
package ai.grazie.model.llm.parameters

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class LLMFunctionCallDTO {
    /**
     * When encoded polymorphically, the serial names "default" and "named" tell the two variants
     * apart.
     */
    @SerialName("default")
    @Serializable
    data class Default(val value: String) : LLMFunctionCallDTO()

    @SerialName("named")
    @Serializable
    data class Named(val functionName: String) : LLMFunctionCallDTO()
}
