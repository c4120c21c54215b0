/*
 * Models message content blocks as a sealed hierarchy, where kotlinx.serialization chooses each
 * subclass by its serial name in the class discriminator.
 */
package ai.solromex.prompt.executor.clients.bedrock.modelfamilies

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
internal sealed class BedrockAnthropicInvokeModelContent {
    @Serializable
    @SerialName("text")
    class Text(val text: String) : BedrockAnthropicInvokeModelContent()

    @Serializable
    @SerialName("tool_use")
    class ToolCall(val id: String, val name: String, val input: JsonElement) :
        BedrockAnthropicInvokeModelContent()

    @Serializable
    @SerialName("tool_result")
    class ToolResult(
        @SerialName("tool_use_id") val toolUseId: String,
        val content: String,
    ) : BedrockAnthropicInvokeModelContent()
}
