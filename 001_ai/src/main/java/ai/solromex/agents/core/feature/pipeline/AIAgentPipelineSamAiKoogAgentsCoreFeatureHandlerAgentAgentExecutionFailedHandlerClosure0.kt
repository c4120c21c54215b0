/*
 * Presents a suspend lambda as an AgentExecutionFailedHandler: handle calls the lambda with the
 * failure context and does nothing else, so any reaction to the failure lives in the lambda.
 */
package ai.solromex.agents.core.feature.pipeline

import ai.solromex.agents.core.feature.handler.agent.AgentExecutionFailedContext
import ai.solromex.agents.core.feature.handler.agent.AgentExecutionFailedHandler

import kotlin.jvm.internal.FunctionAdapter

internal class AIAgentPipelineSamAiKoogAgentsCoreFeatureHandlerAgentAgentExecutionFailedHandlerClosure0(
    private val function: suspend (AgentExecutionFailedContext) -> Unit
) : AgentExecutionFailedHandler,
    FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    override suspend fun handle(eventContext: AgentExecutionFailedContext) = function(eventContext)

    /**
     * Both type checks must hold, and then the wrapped functions decide equality.
     */
    override fun equals(other: Any?): Boolean =
        other is AgentExecutionFailedHandler && other is FunctionAdapter && functionDelegate == other.functionDelegate

    override fun hashCode(): Int = functionDelegate.hashCode()
}
