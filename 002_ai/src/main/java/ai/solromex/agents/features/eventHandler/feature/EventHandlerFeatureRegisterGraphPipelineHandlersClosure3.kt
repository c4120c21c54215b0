package ai.solromex.agents.features.eventHandler.feature

import ai.solromex.agents.core.feature.handler.node.NodeExecutionCompletedContext

/**
 * Internal helper for [ai.solromex.agents.features.eventHandler.feature.EventHandler].
 *
 * Forwards node execution completion events to the given [EventHandlerConfig].
 */
internal class EventHandlerFeatureRegisterGraphPipelineHandlersClosure3(
    private val config: EventHandlerConfig
) : suspend (EventHandler, NodeExecutionCompletedContext) -> Unit {
    /**
     * Only the config captured at construction receives the event; the handler argument is
     * ignored, and any exception from the config call propagates unchanged.
     */
    override suspend fun invoke(handler: EventHandler, eventContext: NodeExecutionCompletedContext) {
        config.invokeOnNodeExecutionCompleted(eventContext)
    }
}
