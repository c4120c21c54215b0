/*
 * Wraps a suspend lambda as an AgentStartingHandler, forwards each call to it, and takes equality
 * and hashing from the wrapped function.
 */
package ai.solromex.agents.core.feature.pipeline

import ai.solromex.agents.core.feature.handler.agent.AgentStartingContext
import ai.solromex.agents.core.feature.handler.agent.AgentStartingHandler

import kotlin.jvm.internal.FunctionAdapter

internal class AIAgentPipelineSamAiKoogAgentsCoreFeatureHandlerAgentAgentStartingHandlerClosure0(
    private val function: suspend (AgentStartingContext<*>) -> Unit
) : AgentStartingHandler,
    FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Because the context is star-projected, one lambda accepts a starting context of any type
     * argument.
     */
    override suspend fun handle(context: AgentStartingContext<*>) = function(context)

    override fun equals(other: Any?): Boolean =
        other is AgentStartingHandler && other is FunctionAdapter && functionDelegate == other.functionDelegate

    override fun hashCode(): Int = functionDelegate.hashCode()
}
