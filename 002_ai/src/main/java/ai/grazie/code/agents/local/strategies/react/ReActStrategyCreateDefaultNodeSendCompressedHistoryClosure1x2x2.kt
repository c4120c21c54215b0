package ai.grazie.code.agents.local.strategies.react

import ai.solromex.agents.core.agent.context.AIAgentContextBase
import ai.solromex.agents.core.environment.ReceivedToolResult
import ai.solromex.prompt.message.Message

/**
 * Call the LLM immediately after the History Compression step.
 *
 * Runs the compressed-history write session and returns the LLM's responses.
 */
internal class ReActStrategyCreateDefaultNodeSendCompressedHistoryClosure1x2x2 :
    suspend (AIAgentContextBase, List<ReceivedToolResult>) -> List<Message.Response> {
    /**
     * The tool results are not used here; all prompt work, including the request, happens inside
     * the write session built by the nested closure.
     */
    override suspend fun invoke(
        context: AIAgentContextBase,
        results: List<ReceivedToolResult>,
    ): List<Message.Response> =
        context.llm.writeSession(ReActStrategyCreateDefaultNodeSendCompressedHistoryClosure1x2x2x1())
}
