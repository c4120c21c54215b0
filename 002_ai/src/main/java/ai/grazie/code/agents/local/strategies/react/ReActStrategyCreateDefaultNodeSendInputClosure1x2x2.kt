package ai.grazie.code.agents.local.strategies.react

import ai.solromex.agents.core.agent.context.AIAgentContextBase
import ai.solromex.prompt.message.Message

/**
 * Call the LLM ("model think") and return its response(s).
 *
 * State change: appends [stageInput] to the LLM prompt unless a prefill is configured,
 * then requests the LLM's responses.
 */
internal class ReActStrategyCreateDefaultNodeSendInputClosure1x2x2(
    private val config: ReActStrategy.Config,
) : suspend (AIAgentContextBase, String) -> List<Message.Response> {
    override suspend fun invoke(
        context: AIAgentContextBase,
        stageInput: String,
    ): List<Message.Response> =
        context.llm.writeSession {
            // With a prefill, the input was already added by the prefill stage.
            if (config.prefill == null) {
                // Without this check the input would appear twice, since the prefill node already
                // appended it as a user message.
                updatePrompt { user(stageInput) }
            }
            // Runs inside the same write session, so the request sees the just-added user message
            // and may return several responses.
            requestLLMMultiple()
        }
}
