/*
 * Reduces a list of responses to at most one, ignoring the agent context.
 */
package ai.grazie.code.agents.local.strategies.react

import ai.solromex.agents.core.agent.context.AIAgentContextBase
import ai.solromex.prompt.message.Message

internal class ReActStrategyCreateDefaultClosure1x2x1 :
    suspend (AIAgentContextBase, List<Message.Response>) -> Message.Response? {
    /**
     * singleOrNull returns null for an empty list and for two or more items; one response returns
     * it, three return null.
     */
    override suspend fun invoke(
        context: AIAgentContextBase,
        responses: List<Message.Response>
    ): Message.Response? = responses.singleOrNull()
}
