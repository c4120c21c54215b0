package ai.grazie.code.agents.local.strategies.call

import ai.solromex.agents.core.dsl.builder.AIAgentStrategyBuilder
import ai.solromex.agents.core.dsl.builder.forwardTo
import ai.solromex.agents.core.dsl.extension.nodeLLMRequest

/**
 * Strategy that sends the input to the LLM in a single request
 * and returns the content of the response.
 *
 * Strategy works like this:
 *
 * start(input) -> SendRequest(input) -> finish(response.content)
 */
fun AIAgentStrategyBuilder<String, String>.SingleCallStrategy() {
    val nodeSendInput by nodeLLMRequest()

    edge(nodeStart forwardTo nodeSendInput)
    // Only the response's content reaches finish, so the String output drops every other field of
    // the response.
    edge(nodeSendInput forwardTo nodeFinish transformed { it.content })
}
