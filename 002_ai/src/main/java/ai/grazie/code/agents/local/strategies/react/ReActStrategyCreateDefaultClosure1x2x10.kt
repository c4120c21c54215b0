/*
 * Chooses a lone response from the list, leaving the agent context unused.
 */
package ai.grazie.code.agents.local.strategies.react

import ai.solromex.agents.core.agent.context.AIAgentContextBase
import ai.solromex.prompt.message.Message

internal class ReActStrategyCreateDefaultClosure1x2x10 :
    suspend (AIAgentContextBase, List<Message.Response>) -> Message.Response? {
    /**
     * Only a list of exactly one response yields a value; empty or multi-item lists give null
     * through singleOrNull.
     */
    override suspend fun invoke(
        context: AIAgentContextBase,
        responses: List<Message.Response>
    ): Message.Response? = responses.singleOrNull()
}
