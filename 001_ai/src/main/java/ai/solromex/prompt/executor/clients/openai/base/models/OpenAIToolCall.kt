package ai.solromex.prompt.executor.clients.openai.base.models

import kotlinx.serialization.Serializable

/**
 * Unlike the stream variant, id and function are required here, so decoding fails without them.
 */
@Serializable
public class OpenAIToolCall(
    public val id: String,
    public val function: OpenAIFunction
) {
    /**
     * Type of tool call; defaults to "function".
     */
    public val type: String = "function"

    public companion object
}
