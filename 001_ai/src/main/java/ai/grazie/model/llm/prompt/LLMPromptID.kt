package ai.grazie.model.llm.prompt

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * The id of the prompt (the calling feature) a request is made for; it is reported with the request.
 */
@SafeJsExport
@Serializable
@JvmInline
public value class LLMPromptID(public val id: String) {
    /**
     * Prints the bare id without the wrapper type.
     */
    override fun toString(): String = id

    public companion object {
        /**
         * A shared placeholder id whose text is "unknown".
         */
        public val UNKNOWN: LLMPromptID = LLMPromptID("unknown")
    }
}
