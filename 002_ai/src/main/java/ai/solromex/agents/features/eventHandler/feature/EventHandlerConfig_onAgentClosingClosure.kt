package ai.solromex.agents.features.eventHandler.feature

import ai.solromex.agents.core.feature.handler.agent.AgentClosingContext

/**
 * Default handler for the "agent closing" event. It does nothing.
 */
internal class EventHandlerConfig_onAgentClosingClosure : suspend (AgentClosingContext) -> Unit {
    /**
     * The body is empty, so the closing event passes by with no side effect and no exception.
     */
    override suspend fun invoke(eventContext: AgentClosingContext) {}
}
