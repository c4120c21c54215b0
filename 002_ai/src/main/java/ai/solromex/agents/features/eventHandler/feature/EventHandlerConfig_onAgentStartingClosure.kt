package ai.solromex.agents.features.eventHandler.feature

import ai.solromex.agents.core.feature.handler.agent.AgentStartingContext

/**
 * Default handler for the "agent starting" event. It does nothing.
 */
internal class EventHandlerConfig_onAgentStartingClosure : suspend (AgentStartingContext<EventHandler>) -> Unit {
    /**
     * The context is typed to EventHandler, unlike the other default handlers, and nothing is read
     * from it.
     */
    override suspend fun invoke(eventContext: AgentStartingContext<EventHandler>) {}
}
