package ai.solromex.agents.features.eventHandler.feature

import ai.solromex.agents.core.feature.handler.agent.AgentCompletedContext

/**
 * Default handler for the "agent completed" event. It does nothing.
 */
internal class EventHandlerConfig_onAgentCompletedClosure : suspend (AgentCompletedContext) -> Unit {
    /**
     * The empty body ignores the completion context, so an unset handler reports nothing.
     */
    override suspend fun invoke(eventContext: AgentCompletedContext) {}
}
