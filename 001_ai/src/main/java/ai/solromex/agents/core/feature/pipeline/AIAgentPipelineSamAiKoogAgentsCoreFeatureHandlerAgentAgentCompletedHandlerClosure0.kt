/*
 * Wraps a suspend lambda as an AgentCompletedHandler and forwards each context to it unchanged;
 * two adapters holding equal function values compare equal and hash alike, so hash-based
 * collections treat them as one handler.
 */
package ai.solromex.agents.core.feature.pipeline

import ai.solromex.agents.core.feature.handler.agent.AgentCompletedContext
import ai.solromex.agents.core.feature.handler.agent.AgentCompletedHandler

import kotlin.jvm.internal.FunctionAdapter

internal class AIAgentPipelineSamAiKoogAgentsCoreFeatureHandlerAgentAgentCompletedHandlerClosure0(
    private val function: suspend (AgentCompletedContext) -> Unit
) : AgentCompletedHandler,
    FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    override suspend fun handle(context: AgentCompletedContext) = function(context)

    override fun equals(other: Any?): Boolean =
        other is AgentCompletedHandler && other is FunctionAdapter && functionDelegate == other.functionDelegate

    /**
     * Hashes only the delegate, which keeps it consistent with equals.
     */
    override fun hashCode(): Int = functionDelegate.hashCode()
}
