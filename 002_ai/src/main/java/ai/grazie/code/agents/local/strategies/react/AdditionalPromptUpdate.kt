/*
 * Adds each message in the fixed list to the write session's prompt, keeping the list's order; an
 * empty list adds no messages.
 */
package ai.grazie.code.agents.local.strategies.react

import ai.solromex.agents.core.agent.session.AIAgentLLMWriteSession
import ai.solromex.prompt.message.Message

internal class AdditionalPromptUpdate(
    private val additional: List<Message>
) : suspend (AIAgentLLMWriteSession) -> Unit {
    override suspend fun invoke(
        write: AIAgentLLMWriteSession
    ) {
        write.updatePrompt {
            additional.forEach { message(it) }
        }
    }
}
