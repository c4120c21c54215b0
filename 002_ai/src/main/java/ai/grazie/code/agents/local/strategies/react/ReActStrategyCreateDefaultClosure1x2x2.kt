/*
 * Accepts any assistant message, since the check never inspects it and returns true.
 */
package ai.grazie.code.agents.local.strategies.react

import ai.solromex.prompt.message.Message

internal class ReActStrategyCreateDefaultClosure1x2x2 : suspend (Message.Assistant) -> Boolean {
    override suspend fun invoke(message: Message.Assistant): Boolean = true
}
