/*
 * Wraps a suspend lambda as a NodeExecutionFailedHandler, and handle passes the failure context
 * straight to it. Because equality and hashing follow the wrapped lambda, wrapping the same lambda
 * twice gives interchangeable handlers.
 */
package ai.solromex.agents.core.feature.pipeline

import ai.solromex.agents.core.feature.handler.node.NodeExecutionFailedContext
import ai.solromex.agents.core.feature.handler.node.NodeExecutionFailedHandler
import kotlin.jvm.internal.FunctionAdapter

internal class AIAgentGraphPipelineSamAiKoogAgentsCoreFeatureHandlerNodeNodeExecutionFailedHandlerClosure0(
    private val function: suspend (NodeExecutionFailedContext) -> Unit,
) : NodeExecutionFailedHandler, FunctionAdapter {
    override suspend fun handle(eventContext: NodeExecutionFailedContext): Unit = function(eventContext)

    override fun getFunctionDelegate(): Function<*> = function

    /**
     * A handler that is not also a FunctionAdapter never matches, even if it does the same work.
     */
    override fun equals(other: Any?): Boolean =
        other is NodeExecutionFailedHandler &&
            other is FunctionAdapter &&
            getFunctionDelegate() == other.getFunctionDelegate()

    /**
     * Uses the delegate's hash, so it agrees with equals.
     */
    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
