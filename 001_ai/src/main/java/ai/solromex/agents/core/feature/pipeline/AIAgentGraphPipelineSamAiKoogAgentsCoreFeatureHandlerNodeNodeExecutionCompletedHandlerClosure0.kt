/*
 * Wraps a suspend lambda as a NodeExecutionCompletedHandler, so the lambda can be used where that
 * interface is needed. Calling handle passes the event context straight to the lambda. Equality
 * and hashing also come from the lambda.
 */
package ai.solromex.agents.core.feature.pipeline

import ai.solromex.agents.core.feature.handler.node.NodeExecutionCompletedContext
import ai.solromex.agents.core.feature.handler.node.NodeExecutionCompletedHandler
import kotlin.jvm.internal.FunctionAdapter

internal class AIAgentGraphPipelineSamAiKoogAgentsCoreFeatureHandlerNodeNodeExecutionCompletedHandlerClosure0(
    private val function: suspend (NodeExecutionCompletedContext) -> Unit,
) : NodeExecutionCompletedHandler, FunctionAdapter {
    override suspend fun handle(eventContext: NodeExecutionCompletedContext): Unit = function(eventContext)

    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Matches another object only if it is both a NodeExecutionCompletedHandler and a
     * FunctionAdapter with an equal delegate, so two wrappers around one lambda are equal.
     */
    override fun equals(other: Any?): Boolean =
        other is NodeExecutionCompletedHandler &&
            other is FunctionAdapter &&
            getFunctionDelegate() == other.getFunctionDelegate()

    /**
     * Hashes the delegate, which keeps the result in line with equals.
     */
    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
