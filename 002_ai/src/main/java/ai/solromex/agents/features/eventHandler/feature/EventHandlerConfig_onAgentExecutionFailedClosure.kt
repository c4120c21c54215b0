package ai.solromex.agents.features.eventHandler.feature

import ai.solromex.agents.core.feature.handler.agent.AgentExecutionFailedContext

/**
 * Default handler for the "agent execution failed" event. It does nothing.
 */
internal class EventHandlerConfig_onAgentExecutionFailedClosure : suspend (AgentExecutionFailedContext) -> Unit {
    /**
     * The failure is dropped here and not rethrown, so an unset handler leaves the failure
     * unobserved.
     */
    override suspend fun invoke(eventContext: AgentExecutionFailedContext) {}
}
