/*
 * Checks the prompt through a read session on the context's LLM, ignoring the tool results passed
 * in.
 */
package ai.grazie.code.agents.local.strategies.react

import ai.solromex.agents.core.agent.context.AIAgentContextBase
import ai.solromex.agents.core.environment.ReceivedToolResult

internal class ReActStrategyCreateDefaultClosure1x2x4(
    private val config: ReActStrategy.Config
) : suspend (AIAgentContextBase, List<ReceivedToolResult>) -> Boolean {
    // True when the current prompt history exceeds the configured size limit
    override suspend fun invoke(
        context: AIAgentContextBase,
        results: List<ReceivedToolResult>
    ): Boolean = context.llm.readSession {
        // The non-null assertion throws a NullPointerException when config.history is null, so the
        // config must supply a history.
        config.history!!.isTooBig(prompt)
    }
}
