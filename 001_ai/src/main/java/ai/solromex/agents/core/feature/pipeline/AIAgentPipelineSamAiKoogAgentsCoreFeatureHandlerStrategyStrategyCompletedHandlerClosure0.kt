/*
 * Wraps a suspend lambda as a StrategyCompletedHandler; handle forwards the star-projected
 * context, so one lambda serves a completed strategy of any type argument.
 */
package ai.solromex.agents.core.feature.pipeline

import ai.solromex.agents.core.feature.handler.strategy.StrategyCompletedContext
import ai.solromex.agents.core.feature.handler.strategy.StrategyCompletedHandler

import kotlin.jvm.internal.FunctionAdapter

internal class AIAgentPipelineSamAiKoogAgentsCoreFeatureHandlerStrategyStrategyCompletedHandlerClosure0(
    private val function: suspend (StrategyCompletedContext<*>) -> Unit
) : StrategyCompletedHandler,
    FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    override suspend fun handle(context: StrategyCompletedContext<*>) = function(context)

    /**
     * A StrategyCompletedHandler that is not also a FunctionAdapter never matches, even when it
     * wraps the same lambda.
     */
    override fun equals(other: Any?): Boolean =
        other is StrategyCompletedHandler && other is FunctionAdapter && functionDelegate == other.functionDelegate

    override fun hashCode(): Int = functionDelegate.hashCode()
}
