/*
 * Supplies a prefill step that ignores the environment, prompt and input string and always returns
 * an empty list of messages.
 */
package ai.grazie.code.agents.local.strategies.react

import ai.solromex.agents.core.environment.AIAgentEnvironment
import ai.solromex.prompt.dsl.Prompt
import ai.solromex.prompt.message.Message

internal class ReActStrategyConfigPrefillClosure :
    suspend (AIAgentEnvironment, Prompt, String) -> List<Message> {
    override suspend fun invoke(
        environment: AIAgentEnvironment,
        prompt: Prompt,
        input: String
    ): List<Message> = emptyList()
}
