/*
 * Wraps a suspend lambda as a SubgraphExecutionFailedHandler, passing each failure context
 * straight to it. getFunctionDelegate returns the lambda, and both equals and hashCode are based
 * on it, so wrappers of the same lambda are equal.
 */
package ai.solromex.agents.core.feature.pipeline

import ai.solromex.agents.core.feature.handler.subgraph.SubgraphExecutionFailedContext
import ai.solromex.agents.core.feature.handler.subgraph.SubgraphExecutionFailedHandler
import kotlin.jvm.internal.FunctionAdapter

internal class AIAgentGraphPipelineSamAiKoogAgentsCoreFeatureHandlerSubgraphSubgraphExecutionFailedHandlerClosure0(
    private val function: suspend (SubgraphExecutionFailedContext) -> Unit,
) : SubgraphExecutionFailedHandler, FunctionAdapter {
    override suspend fun handle(eventContext: SubgraphExecutionFailedContext): Unit = function(eventContext)

    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Objects that lack FunctionAdapter or are a different handler type never compare equal here.
     */
    override fun equals(other: Any?): Boolean =
        other is SubgraphExecutionFailedHandler &&
            other is FunctionAdapter &&
            getFunctionDelegate() == other.getFunctionDelegate()

    /**
     * Hash of the delegate, consistent with equals.
     */
    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
