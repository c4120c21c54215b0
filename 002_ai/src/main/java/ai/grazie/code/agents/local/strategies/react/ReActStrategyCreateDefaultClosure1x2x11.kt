/*
 * Predicate over an assistant message that accepts every message by returning true.
 */
package ai.grazie.code.agents.local.strategies.react

import ai.solromex.prompt.message.Message

internal class ReActStrategyCreateDefaultClosure1x2x11 : suspend (Message.Assistant) -> Boolean {
    override suspend fun invoke(message: Message.Assistant): Boolean = true
}
