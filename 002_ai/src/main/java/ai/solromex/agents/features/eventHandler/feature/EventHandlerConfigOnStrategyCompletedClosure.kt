package ai.solromex.agents.features.eventHandler.feature

import ai.solromex.agents.core.feature.handler.strategy.StrategyCompletedContext

/**
 * Chains a strategy completed handler with the existing handler.
 * Executes the original handler followed by the provided handler when a strategy completed.
 *
 * @param originalHandler The original handler to be executed.
 * @param handler The additional handler to be chained with the original handler.
 */
internal class EventHandlerConfigOnStrategyCompletedClosure(
    private val originalHandler: suspend (StrategyCompletedContext<EventHandler>) -> Unit,
    private val handler: suspend (StrategyCompletedContext<EventHandler>) -> Unit
) : suspend (StrategyCompletedContext<EventHandler>) -> Unit {
    /**
     * The original handler fully completes, including any suspension, before the added handler
     * starts. Both receive the identical context, so changes made by the first are visible.
     */
    override suspend fun invoke(eventContext: StrategyCompletedContext<EventHandler>) {
        // A throw here propagates out of invoke and the chained handler is skipped; no try or
        // finally guards the second call.
        originalHandler(eventContext)
        handler(eventContext)
    }
}
