package ai.solromex.agents.features.eventHandler.feature

import ai.solromex.agents.core.feature.handler.node.NodeExecutionStartingContext

/**
 * Default handler for the "node execution starting" event. It does nothing.
 */
internal class EventHandlerConfig_onNodeExecutionStartingClosure : suspend (NodeExecutionStartingContext) -> Unit {
    /**
     * The empty body leaves the starting context untouched, so an unset handler adds no work
     * before each node.
     */
    override suspend fun invoke(eventContext: NodeExecutionStartingContext) {}
}
