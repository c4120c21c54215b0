/*
 * Ignores the message and returns true, so any check that uses it never rejects.
 */
package ai.grazie.code.agents.local.strategies.react

import ai.solromex.prompt.message.Message

/**
 * Accepts every assistant message.
 */
internal class ReActStrategyCreateDefaultClosure1x2x7 : suspend (Message.Assistant) -> Boolean {
    override suspend fun invoke(input: Message.Assistant): Boolean = true
}
