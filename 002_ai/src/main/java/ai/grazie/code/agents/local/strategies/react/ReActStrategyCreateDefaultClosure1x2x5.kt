package ai.grazie.code.agents.local.strategies.react

import ai.solromex.agents.core.agent.context.AIAgentContextBase
import ai.solromex.agents.core.environment.ReceivedToolResult

/**
 * Opposite of ReActStrategyCreateDefaultClosure1x2x4; results are unused and the prompt is read
 * without modification.
 */
internal class ReActStrategyCreateDefaultClosure1x2x5(
    private val config: ReActStrategy.Config
) : suspend (AIAgentContextBase, List<ReceivedToolResult>) -> Boolean {
    // True while the current prompt history stays within the configured size limit
    override suspend fun invoke(
        context: AIAgentContextBase,
        results: List<ReceivedToolResult>
    ): Boolean = context.llm.readSession {
        !config.history!!.isTooBig(prompt)
    }
}
