/*
 * Adapts a suspend lambda to StrategyStartingHandler by forwarding each star-projected context to
 * it; two adapters compare equal when their wrapped functions do.
 */
package ai.solromex.agents.core.feature.pipeline

import ai.solromex.agents.core.feature.handler.strategy.StrategyStartingContext
import ai.solromex.agents.core.feature.handler.strategy.StrategyStartingHandler

import kotlin.jvm.internal.FunctionAdapter

internal class AIAgentPipelineSamAiKoogAgentsCoreFeatureHandlerStrategyStrategyStartingHandlerClosure0(
    private val function: suspend (StrategyStartingContext<*>) -> Unit
) : StrategyStartingHandler,
    FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    override suspend fun handle(context: StrategyStartingContext<*>) = function(context)

    override fun equals(other: Any?): Boolean =
        other is StrategyStartingHandler && other is FunctionAdapter && functionDelegate == other.functionDelegate

    /**
     * Derived only from the delegate, so any two adapters that are equal also have the same hash.
     */
    override fun hashCode(): Int = functionDelegate.hashCode()
}
