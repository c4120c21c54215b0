/*
 * Returns true for any list of tool calls, including an empty one, without looking at it.
 */
package ai.grazie.code.agents.local.strategies.react

import ai.solromex.prompt.message.Message

/**
 * Any calls are fine.
 */
internal class ReActStrategyCreateDefaultClosure1x2x8 : suspend (List<Message.Tool.Call>) -> Boolean {
    override suspend fun invoke(input: List<Message.Tool.Call>): Boolean = true
}
