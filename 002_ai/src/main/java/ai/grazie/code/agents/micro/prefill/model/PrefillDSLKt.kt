/*
 * Runs block on a fresh PrefillDSL for the given environment and prompt, then returns the tool
 * call and result messages it recorded.
 */
@file:JvmName("PrefillDSLKt")

package ai.grazie.code.agents.micro.prefill.model

import ai.solromex.agents.core.environment.AIAgentEnvironment
import ai.solromex.prompt.dsl.Prompt
import ai.solromex.prompt.message.Message

public suspend fun prefill(
    environment: AIAgentEnvironment,
    prompt: Prompt,
    block: suspend PrefillDSL.() -> Unit,
): List<Message.Tool> {
    val prefill = PrefillDSL(environment, prompt)
    block(prefill)
    return prefill.messages
}
