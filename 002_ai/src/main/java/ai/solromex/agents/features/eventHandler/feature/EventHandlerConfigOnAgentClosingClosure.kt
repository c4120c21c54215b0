package ai.solromex.agents.features.eventHandler.feature

import ai.solromex.agents.core.feature.handler.agent.AgentClosingContext

/**
 * Chains two agent closing event handlers so they run in sequence.
 *
 * @param originalHandler The existing handler for agent closing events
 * @param handler The new handler to add to the chain
 */
internal class EventHandlerConfigOnAgentClosingClosure(
    private val originalHandler: suspend (AgentClosingContext) -> Unit,
    private val handler: suspend (AgentClosingContext) -> Unit,
) : suspend (AgentClosingContext) -> Unit {
    override suspend fun invoke(eventContext: AgentClosingContext) {
        // The earlier handler runs first and is awaited before the new one. If it throws, the new
        // handler never runs, so registration order is execution order.
        originalHandler(eventContext)
        handler(eventContext)
    }
}
