/*
 * Wraps a suspend lambda as a SubgraphExecutionCompletedHandler. Its handle method runs the lambda
 * with the completed-subgraph context and returns nothing. Equality and hashing follow the wrapped
 * lambda, so separate wrappers around one lambda count as the same handler.
 */
package ai.solromex.agents.core.feature.pipeline

import ai.solromex.agents.core.feature.handler.subgraph.SubgraphExecutionCompletedContext
import ai.solromex.agents.core.feature.handler.subgraph.SubgraphExecutionCompletedHandler
import kotlin.jvm.internal.FunctionAdapter

internal class AIAgentGraphPipelineSamAiKoogAgentsCoreFeatureHandlerSubgraphSubgraphExecutionCompletedHandlerClosure0(
    private val function: suspend (SubgraphExecutionCompletedContext) -> Unit,
) : SubgraphExecutionCompletedHandler, FunctionAdapter {
    override suspend fun handle(eventContext: SubgraphExecutionCompletedContext) {
        function(eventContext)
    }

    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Requires the other object to be a SubgraphExecutionCompletedHandler and a FunctionAdapter,
     * then compares their delegates.
     */
    override fun equals(other: Any?): Boolean =
        other is SubgraphExecutionCompletedHandler &&
            other is FunctionAdapter &&
            getFunctionDelegate() == other.getFunctionDelegate()

    /**
     * Delegate-based, matching the rule in equals.
     */
    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
