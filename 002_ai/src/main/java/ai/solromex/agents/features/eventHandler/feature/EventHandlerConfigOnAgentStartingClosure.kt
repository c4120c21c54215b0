package ai.solromex.agents.features.eventHandler.feature

import ai.solromex.agents.core.feature.handler.agent.AgentStartingContext

/**
 * Chains two agent starting event handlers so they run in sequence.
 *
 * @param originalHandler The existing handler for agent starting events
 * @param handler The new handler to add to the chain
 */
internal class EventHandlerConfigOnAgentStartingClosure(
    private val originalHandler: suspend (AgentStartingContext<EventHandler>) -> Unit,
    private val handler: suspend (AgentStartingContext<*>) -> Unit,
) : suspend (AgentStartingContext<EventHandler>) -> Unit {
    override suspend fun invoke(eventContext: AgentStartingContext<EventHandler>) {
        originalHandler(eventContext)
        // The context is typed with EventHandler, and it is passed to a handler that accepts any
        // AgentStartingContext, so handlers of either type can be chained.
        handler(eventContext)
    }
}
