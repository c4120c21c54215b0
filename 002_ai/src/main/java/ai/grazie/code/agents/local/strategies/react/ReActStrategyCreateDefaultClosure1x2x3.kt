/*
 * Accepts any list of tool calls, including an empty one, by returning true.
 */
package ai.grazie.code.agents.local.strategies.react

import ai.solromex.prompt.message.Message

internal class ReActStrategyCreateDefaultClosure1x2x3 : suspend (List<Message.Tool.Call>) -> Boolean {
    override suspend fun invoke(toolCalls: List<Message.Tool.Call>): Boolean = true
}
