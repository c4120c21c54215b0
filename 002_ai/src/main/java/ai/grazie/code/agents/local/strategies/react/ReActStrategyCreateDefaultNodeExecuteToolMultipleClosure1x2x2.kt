/*
 * Runs the given tool calls in the agent's environment and returns their results in call order.
 * Before returning, it adds any prefill messages built from the call and result pairs to the
 * prompt.
 */
package ai.grazie.code.agents.local.strategies.react

import ai.solromex.agents.core.agent.context.AIAgentContextBase
import ai.solromex.agents.core.environment.ReceivedToolResult
import ai.solromex.agents.core.environment.executeTool
import ai.solromex.prompt.message.Message

internal class ReActStrategyCreateDefaultNodeExecuteToolMultipleClosure1x2x2(
    private val config: ReActStrategy.Config
) : suspend (AIAgentContextBase, List<Message.Tool.Call>) -> List<ReceivedToolResult> {
    override suspend fun invoke(
        input: AIAgentContextBase,
        tools: List<Message.Tool.Call>
    ): List<ReceivedToolResult> {
        // The calls run one at a time in list order, and each result stays paired with its call
        // for the prefill hook.
        val results = tools.map { call ->
            call to input.environment.executeTool(call)
        }
        // The messages are built in a read session before a write session adds them, so the hook
        // sees the prompt as it was before the update.
        val output = input.llm.readSession(AdditionalToolMessages(results, config, input))
        input.llm.writeSession(AdditionalPromptUpdate(output))
        return results.map { it.second }
    }
}
