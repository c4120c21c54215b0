package ai.solromex.agents.features.eventHandler.feature

import ai.solromex.agents.core.feature.handler.agent.AgentExecutionFailedContext

/**
 * Chains two agent execution failed event handlers so they run in sequence.
 *
 * @param originalHandler The existing handler for agent execution failed events
 * @param handler The new handler to add to the chain
 */
internal class EventHandlerConfigOnAgentExecutionFailedClosure(
    private val originalHandler: suspend (AgentExecutionFailedContext) -> Unit,
    private val handler: suspend (AgentExecutionFailedContext) -> Unit,
) : suspend (AgentExecutionFailedContext) -> Unit {
    override suspend fun invoke(eventContext: AgentExecutionFailedContext) {
        // The original handler runs before the added one. If it throws while handling the failure,
        // the added handler is skipped and the exception propagates.
        originalHandler(eventContext)
        handler(eventContext)
    }
}
