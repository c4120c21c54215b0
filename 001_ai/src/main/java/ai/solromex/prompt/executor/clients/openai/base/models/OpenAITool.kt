/*
 * Serializable wrapper around one tool function, whose type is fixed to "function" for every
 * instance.
 */
package ai.solromex.prompt.executor.clients.openai.base.models

import kotlinx.serialization.Serializable

@Serializable
public class OpenAITool(
    public val function: OpenAIToolFunction
) {
    public val type: String = "function"

    public companion object
}
