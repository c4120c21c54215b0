package ai.solromex.agents.features.eventHandler.feature

import ai.solromex.agents.core.feature.handler.strategy.StrategyStartingContext

/**
 * Chains a strategy starting handler with the existing handler.
 * Executes the original handler followed by the provided handler when a strategy starting.
 *
 * @param originalHandler The original handler to be executed.
 * @param handler The additional handler to be executed after the original handler.
 */
internal class EventHandlerConfigOnStrategyStartingClosure(
    private val originalHandler: suspend (StrategyStartingContext<EventHandler>) -> Unit,
    private val handler: suspend (StrategyStartingContext<EventHandler>) -> Unit
) : suspend (StrategyStartingContext<EventHandler>) -> Unit {
    /**
     * Execution is strictly sequential: the second handler starts only after the first returns
     * normally, and both get the same context instance.
     */
    override suspend fun invoke(eventContext: StrategyStartingContext<EventHandler>) {
        // If this call throws or its coroutine is cancelled, the added handler is not invoked for
        // this strategy start.
        originalHandler(eventContext)
        handler(eventContext)
    }
}
