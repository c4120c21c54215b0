/*
 * Picks out the response only when the list holds exactly one, never reading the context.
 */
package ai.grazie.code.agents.local.strategies.react

import ai.solromex.agents.core.agent.context.AIAgentContextBase
import ai.solromex.prompt.message.Message

internal class ReActStrategyCreateDefaultClosure1x2x6 :
    suspend (AIAgentContextBase, List<Message.Response>) -> Message.Response? {
    /**
     * With singleOrNull, a list of one gives that response, while zero or two responses give null.
     */
    override suspend fun invoke(
        context: AIAgentContextBase,
        responses: List<Message.Response>
    ): Message.Response? = responses.singleOrNull()
}
