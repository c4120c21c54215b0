/*
 * Predicate on tool-call lists that returns true for any list, empty or not.
 */
package ai.grazie.code.agents.local.strategies.react

import ai.solromex.prompt.message.Message

internal class ReActStrategyCreateDefaultClosure1x2x9 : suspend (List<Message.Tool.Call>) -> Boolean {
    override suspend fun invoke(input: List<Message.Tool.Call>): Boolean = true
}
