package ai.solromex.agents.features.eventHandler.feature

import ai.solromex.agents.core.feature.handler.strategy.StrategyStartingContext

/**
 * No-operation handler for strategy starting events.
 * This handler performs no action when a strategy begins.
 */
internal class EventHandlerConfig_onStrategyStartingClosure : suspend (StrategyStartingContext<EventHandler>) -> Unit {
    /**
     * Ignores the context and returns Unit, so the starting event has no effect until another
     * handler is chained onto this default.
     */
    override suspend fun invoke(context: StrategyStartingContext<EventHandler>): Unit = Unit
}
