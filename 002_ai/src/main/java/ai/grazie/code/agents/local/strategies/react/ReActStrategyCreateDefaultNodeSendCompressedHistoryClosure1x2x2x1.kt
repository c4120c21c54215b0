/*
 * Delegates to the write session's requestLLMMultiple and returns its list of responses as is.
 */
package ai.grazie.code.agents.local.strategies.react

import ai.solromex.agents.core.agent.session.AIAgentLLMWriteSession
import ai.solromex.prompt.message.Message

internal class ReActStrategyCreateDefaultNodeSendCompressedHistoryClosure1x2x2x1 : suspend (AIAgentLLMWriteSession) -> List<Message.Response> {
    override suspend fun invoke(
        write: AIAgentLLMWriteSession
    ): List<Message.Response> = write.requestLLMMultiple()
}
