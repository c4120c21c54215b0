package ai.solromex.agents.features.eventHandler.feature

import ai.solromex.agents.core.feature.handler.strategy.StrategyCompletedContext

/**
 * No-operation handler for strategy completion events.
 * This handler performs no action when a strategy completes.
 */
internal class EventHandlerConfig_onStrategyCompletedClosure : suspend (StrategyCompletedContext<EventHandler>) -> Unit {
    /**
     * Returns Unit without reading the context, so using this as the default handler for strategy
     * completion adds nothing when later handlers are chained after it.
     */
    override suspend fun invoke(context: StrategyCompletedContext<EventHandler>): Unit = Unit
}
