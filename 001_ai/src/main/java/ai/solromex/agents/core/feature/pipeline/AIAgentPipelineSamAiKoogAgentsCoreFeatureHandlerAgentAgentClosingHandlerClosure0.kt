/*
 * Adapts a suspend lambda into an AgentClosingHandler: handle passes each context straight to the
 * lambda and returns its Unit result, while equality comes from the wrapped function rather than
 * the adapter object.
 */
package ai.solromex.agents.core.feature.pipeline

import ai.solromex.agents.core.feature.handler.agent.AgentClosingContext
import ai.solromex.agents.core.feature.handler.agent.AgentClosingHandler

import kotlin.jvm.internal.FunctionAdapter

internal class AIAgentPipelineSamAiKoogAgentsCoreFeatureHandlerAgentAgentClosingHandlerClosure0(
    private val function: suspend (AgentClosingContext) -> Unit
) : AgentClosingHandler,
    FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    override suspend fun handle(eventContext: AgentClosingContext) = function(eventContext)

    /**
     * Both interface checks must pass, so a handler built any other way never matches, even one
     * around the same lambda.
     */
    override fun equals(other: Any?): Boolean =
        other is AgentClosingHandler && other is FunctionAdapter && functionDelegate == other.functionDelegate

    override fun hashCode(): Int = functionDelegate.hashCode()
}
