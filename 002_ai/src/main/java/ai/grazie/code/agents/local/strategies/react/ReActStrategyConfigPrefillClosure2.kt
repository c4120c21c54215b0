/*
 * Supplies a prefill step that receives a tool call together with its received result, yet ignores
 * all four arguments.
 */
package ai.grazie.code.agents.local.strategies.react

import ai.solromex.agents.core.environment.AIAgentEnvironment
import ai.solromex.agents.core.environment.ReceivedToolResult
import ai.solromex.prompt.dsl.Prompt
import ai.solromex.prompt.message.Message

internal class ReActStrategyConfigPrefillClosure2 :
    suspend (AIAgentEnvironment, Prompt, Message.Tool.Call, ReceivedToolResult) -> List<Message> {
    /**
     * Whatever call or result arrives, the caller always gets back an empty list of messages.
     */
    override suspend fun invoke(
        environment: AIAgentEnvironment,
        prompt: Prompt,
        call: Message.Tool.Call,
        result: ReceivedToolResult
    ): List<Message> = emptyList()
}
