package ai.solromex.agents.features.eventHandler.feature

import ai.solromex.agents.core.feature.handler.node.NodeExecutionFailedContext

/**
 * Default handler for the "node execution failed" event. It does nothing.
 */
internal class EventHandlerConfig_onNodeExecutionFailedClosure : suspend (NodeExecutionFailedContext) -> Unit {
    /**
     * The node failure is dropped here and not rethrown, so an unset handler never observes it.
     */
    override suspend fun invoke(eventContext: NodeExecutionFailedContext) {}
}
