package ai.solromex.agents.features.eventHandler.feature

import ai.solromex.agents.core.feature.handler.node.NodeExecutionStartingContext

/**
 * Internal helper for [ai.solromex.agents.features.eventHandler.feature.EventHandler].
 *
 * Forwards node execution start events to the given [EventHandlerConfig].
 */
internal class EventHandlerFeatureRegisterGraphPipelineHandlersClosure2(
    private val config: EventHandlerConfig
) : suspend (EventHandler, NodeExecutionStartingContext) -> Unit {
    /**
     * The handler argument is never read; the event goes only to the config captured at
     * construction, so swapping the handler changes nothing here.
     */
    override suspend fun invoke(handler: EventHandler, eventContext: NodeExecutionStartingContext) {
        config.invokeOnNodeExecutionStarting(eventContext)
    }
}
