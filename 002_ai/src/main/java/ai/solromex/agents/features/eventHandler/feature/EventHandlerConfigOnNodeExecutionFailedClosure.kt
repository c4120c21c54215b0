package ai.solromex.agents.features.eventHandler.feature

import ai.solromex.agents.core.feature.handler.node.NodeExecutionFailedContext

/**
 * Chains the node execution failed handler with the existing handler.
 * Executes the original handler followed by the provided handler when a node execution has failed.
 *
 * @param originalHandler The original handler to be executed.
 * @param handler The additional handler to be chained with the original handler.
 */
internal class EventHandlerConfigOnNodeExecutionFailedClosure(
    private val originalHandler: suspend (NodeExecutionFailedContext) -> Unit,
    private val handler: suspend (NodeExecutionFailedContext) -> Unit
) : suspend (NodeExecutionFailedContext) -> Unit {
    /**
     * Handlers run sequentially and share one context object, so anything the original handler
     * changes on it is visible to the added handler. Nesting closures keeps registration order.
     */
    override suspend fun invoke(eventContext: NodeExecutionFailedContext) {
        // If the original handler throws, the added handler never runs and the exception
        // propagates to the caller.
        originalHandler(eventContext)
        handler(eventContext)
    }
}
