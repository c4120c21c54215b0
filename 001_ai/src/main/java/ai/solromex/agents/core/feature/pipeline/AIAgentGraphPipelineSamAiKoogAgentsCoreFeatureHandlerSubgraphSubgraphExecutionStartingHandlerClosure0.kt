/*
 * Wraps a suspend lambda as a SubgraphExecutionStartingHandler, so handle runs the lambda with the
 * starting context. Identity comes from the lambda, not the wrapper: equals and hashCode both use
 * the delegate returned by getFunctionDelegate.
 */
package ai.solromex.agents.core.feature.pipeline

import ai.solromex.agents.core.feature.handler.subgraph.SubgraphExecutionStartingContext
import ai.solromex.agents.core.feature.handler.subgraph.SubgraphExecutionStartingHandler
import kotlin.jvm.internal.FunctionAdapter

internal class AIAgentGraphPipelineSamAiKoogAgentsCoreFeatureHandlerSubgraphSubgraphExecutionStartingHandlerClosure0(
    private val function: suspend (SubgraphExecutionStartingContext) -> Unit,
) : SubgraphExecutionStartingHandler, FunctionAdapter {
    override suspend fun handle(eventContext: SubgraphExecutionStartingContext): Unit = function(eventContext)

    override fun getFunctionDelegate(): Function<*> = function

    /**
     * True only for another SubgraphExecutionStartingHandler that is also a FunctionAdapter
     * wrapping an equal delegate.
     */
    override fun equals(other: Any?): Boolean =
        other is SubgraphExecutionStartingHandler &&
            other is FunctionAdapter &&
            getFunctionDelegate() == other.getFunctionDelegate()

    /**
     * Follows the delegate's hash so that equal wrappers hash alike.
     */
    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
