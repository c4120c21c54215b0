/*
 * Builds extra messages for finished tool calls. Each call is passed with its result, the agent's
 * environment and the read session's current prompt to the configured prefill hook, and the
 * returned lists are joined in call order.
 */
package ai.grazie.code.agents.local.strategies.react

import ai.solromex.agents.core.agent.context.AIAgentContextBase
import ai.solromex.agents.core.agent.session.AIAgentLLMReadSession
import ai.solromex.agents.core.environment.ReceivedToolResult
import ai.solromex.prompt.message.Message

internal class AdditionalToolMessages(
    private val results: List<Pair<Message.Tool.Call, ReceivedToolResult>>,
    private val config: ReActStrategy.Config,
    private val base: AIAgentContextBase
) : suspend (AIAgentLLMReadSession) -> List<Message> {
    override suspend fun invoke(
        read: AIAgentLLMReadSession
    ): List<Message> = results.flatMap { (call, result) ->
        config
            .prefill
            ?.onToolCall
            ?.invoke(base.environment, read.prompt, call, result)
            ?: emptyList()
    }
}
