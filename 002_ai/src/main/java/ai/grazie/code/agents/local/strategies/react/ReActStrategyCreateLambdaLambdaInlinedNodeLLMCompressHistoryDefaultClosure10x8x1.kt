/*
 * Compresses the agent's conversation history inside an LLM write session and returns the received
 * tool results unchanged, so this step alters only the context and not the data it passes on.
 */
package ai.grazie.code.agents.local.strategies.react

import ai.solromex.agents.core.agent.context.AIAgentContextBase
import ai.solromex.agents.core.dsl.extension.HistoryCompressionStrategy
import ai.solromex.agents.core.dsl.extension.replaceHistoryWithTLDR
import ai.solromex.agents.core.environment.ReceivedToolResult
import ai.solromex.prompt.llm.LLModel

class ReActStrategyCreateLambdaLambdaInlinedNodeLLMCompressHistoryDefaultClosure10x8x1(
    private val retrievalModel: LLModel?,
    private val strategy: HistoryCompressionStrategy,
    private val preserveMemory: Boolean
) : suspend (AIAgentContextBase, List<ReceivedToolResult>) -> List<ReceivedToolResult> {
    override suspend fun invoke(
        context: AIAgentContextBase,
        input: List<ReceivedToolResult>
    ): List<ReceivedToolResult> {
        context.llm.writeSession {
            // Compress with the retrieval model, if one is given, then restore the original model.
            model.let { initialModel ->
                if (retrievalModel != null) {
                    model = retrievalModel
                }
                replaceHistoryWithTLDR(strategy, preserveMemory)
                // Switching back means later calls on this session use the model that was active
                // before compression.
                model = initialModel
            }
        }
        // The same list comes back untouched; only the context's history has changed.
        return input
    }
}
