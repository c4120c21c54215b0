package ai.solromex.agents.features.eventHandler.feature

import ai.solromex.agents.core.feature.handler.node.NodeExecutionFailedContext

/**
 * Internal helper for [ai.solromex.agents.features.eventHandler.feature.EventHandler].
 *
 * Forwards node execution failure events to the given [EventHandlerConfig].
 */
internal class EventHandlerFeatureRegisterGraphPipelineHandlersClosure4(
    private val config: EventHandlerConfig
) : suspend (EventHandler, NodeExecutionFailedContext) -> Unit {
    /**
     * The handler argument is unused; failure events reach the captured config directly, and
     * exceptions thrown by that callback propagate to the caller.
     */
    override suspend fun invoke(handler: EventHandler, eventContext: NodeExecutionFailedContext) {
        config.invokeOnNodeExecutionFailed(eventContext)
    }
}
