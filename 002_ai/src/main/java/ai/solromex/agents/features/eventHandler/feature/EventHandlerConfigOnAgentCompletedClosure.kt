package ai.solromex.agents.features.eventHandler.feature

import ai.solromex.agents.core.feature.handler.agent.AgentCompletedContext

/**
 * Chains two agent completed event handlers so they run in sequence.
 *
 * @param originalHandler The existing handler for agent completed events
 * @param handler The new handler to add to the chain
 */
internal class EventHandlerConfigOnAgentCompletedClosure(
    private val originalHandler: suspend (AgentCompletedContext) -> Unit,
    private val handler: suspend (AgentCompletedContext) -> Unit,
) : suspend (AgentCompletedContext) -> Unit {
    override suspend fun invoke(eventContext: AgentCompletedContext) {
        // The existing handler completes first. An exception from it skips the newly added
        // handler, because nothing here catches it.
        originalHandler(eventContext)
        handler(eventContext)
    }
}
