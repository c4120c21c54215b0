package ai.solromex.agents.features.eventHandler.feature

import ai.solromex.agents.core.feature.handler.node.NodeExecutionStartingContext

/**
 * Chains a node execution starting handler with an existing handler.
 * Executes the original handler followed by the provided handler.
 *
 * @param originalHandler The original handler to be executed first.
 * @param handler The additional handler to be executed after the original.
 */
internal class EventHandlerConfigOnNodeExecutionStartingClosure(
    private val originalHandler: suspend (NodeExecutionStartingContext) -> Unit,
    private val handler: suspend (NodeExecutionStartingContext) -> Unit
) : suspend (NodeExecutionStartingContext) -> Unit {
    /**
     * Both handlers see the same context instance in order; wrapping one closure inside another
     * extends the chain so earlier registrations always run first.
     */
    override suspend fun invoke(eventContext: NodeExecutionStartingContext) {
        // An exception here skips the added handler entirely, because nothing catches it between
        // the two calls.
        originalHandler(eventContext)
        handler(eventContext)
    }
}
