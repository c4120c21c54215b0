/*
 * Wraps a suspend lambda as a NodeExecutionStartingHandler that runs the lambda with each starting
 * context it receives. The wrapper exposes the lambda as its function delegate, and equals and
 * hashCode compare that delegate rather than the wrapper's identity.
 */
package ai.solromex.agents.core.feature.pipeline

import ai.solromex.agents.core.feature.handler.node.NodeExecutionStartingContext
import ai.solromex.agents.core.feature.handler.node.NodeExecutionStartingHandler
import kotlin.jvm.internal.FunctionAdapter

internal class AIAgentGraphPipelineSamAiKoogAgentsCoreFeatureHandlerNodeNodeExecutionStartingHandlerClosure0(
    private val function: suspend (NodeExecutionStartingContext) -> Unit,
) : NodeExecutionStartingHandler, FunctionAdapter {
    override suspend fun handle(eventContext: NodeExecutionStartingContext): Unit = function(eventContext)

    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Equal only to another NodeExecutionStartingHandler that is a FunctionAdapter and holds an
     * equal delegate.
     */
    override fun equals(other: Any?): Boolean =
        other is NodeExecutionStartingHandler &&
            other is FunctionAdapter &&
            getFunctionDelegate() == other.getFunctionDelegate()

    /**
     * Taken from the delegate, so equal wrappers give equal hashes.
     */
    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
