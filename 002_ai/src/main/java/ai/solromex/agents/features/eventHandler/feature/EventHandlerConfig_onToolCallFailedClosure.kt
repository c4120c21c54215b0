package ai.solromex.agents.features.eventHandler.feature

import ai.solromex.agents.core.feature.handler.tool.ToolCallFailedContext

/**
 * No-operation handler for tool call failure events.
 * This handler performs no action when a tool execution fails.
 */
internal class EventHandlerConfig_onToolCallFailedClosure : suspend (ToolCallFailedContext) -> Unit {
    /**
     * Returns Unit without touching the context; a failed tool call is ignored here and any
     * reaction must come from a chained handler.
     */
    override suspend fun invoke(context: ToolCallFailedContext): Unit = Unit
}
