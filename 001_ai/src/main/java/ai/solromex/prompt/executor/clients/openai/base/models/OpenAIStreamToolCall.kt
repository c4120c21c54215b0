/*
 * Serializable tool call entry holding an index, an optional id and an optional function; its type
 * is always "function".
 */
package ai.solromex.prompt.executor.clients.openai.base.models

import kotlinx.serialization.Serializable

@Serializable
public class OpenAIStreamToolCall(
    public val index: Int,
    public val id: String?,
    public val function: OpenAIStreamFunction?,
) {
    /**
     * Type of tool call; defaults to "function".
     */
    public val type: String = "function"

    /**
     * The empty companion lets extension functions be attached to the type.
     */
    public companion object
}
