package ai.solromex.agents.features.eventHandler.feature

import ai.solromex.agents.core.feature.handler.node.NodeExecutionCompletedContext

/**
 * Default handler for the "node execution completed" event. It does nothing.
 */
internal class EventHandlerConfig_onNodeExecutionCompletedClosure : suspend (NodeExecutionCompletedContext) -> Unit {
    /**
     * The empty body ignores the finished node's context, so an unset handler adds no work after
     * each node.
     */
    override suspend fun invoke(eventContext: NodeExecutionCompletedContext) {}
}
