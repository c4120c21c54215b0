/*
 * Turns a two-argument suspend lambda into an AgentEnvironmentTransformingHandler whose transform
 * returns whatever environment the lambda yields, either the one passed in or another.
 */
package ai.solromex.agents.core.feature.pipeline

import ai.solromex.agents.core.environment.AIAgentEnvironment
import ai.solromex.agents.core.feature.handler.agent.AgentEnvironmentTransformingContext
import ai.solromex.agents.core.feature.handler.agent.AgentEnvironmentTransformingHandler

import kotlin.jvm.internal.FunctionAdapter

internal class AIAgentPipelineSamAiKoogAgentsCoreFeatureHandlerAgentAgentEnvironmentTransformingHandlerClosure0(
    private val function: suspend (AgentEnvironmentTransformingContext, AIAgentEnvironment) -> AIAgentEnvironment
) : AgentEnvironmentTransformingHandler, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Context and environment reach the lambda in that order, and any exception the lambda throws
     * reaches the caller unchanged.
     */
    override suspend fun transform(context: AgentEnvironmentTransformingContext, environment: AIAgentEnvironment) =
        function(context, environment)

    /**
     * Equal only to another adapter of this handler type whose wrapped function is equal.
     */
    override fun equals(other: Any?): Boolean =
        other is AgentEnvironmentTransformingHandler && other is FunctionAdapter &&
            functionDelegate == other.functionDelegate

    override fun hashCode(): Int = functionDelegate.hashCode()
}
