package ai.solromex.agents.features.eventHandler.feature

import ai.solromex.agents.core.feature.handler.tool.ToolValidationFailedContext

/**
 * No-operation handler for tool validation failure events.
 * This handler performs no action when a tool validation fails.
 */
internal class EventHandlerConfig_onToolValidationFailedClosure : suspend (ToolValidationFailedContext) -> Unit {
    /**
     * The context is never used, so validation failures pass through silently unless a further
     * handler is chained after this one.
     */
    override suspend fun invoke(context: ToolValidationFailedContext): Unit = Unit
}
