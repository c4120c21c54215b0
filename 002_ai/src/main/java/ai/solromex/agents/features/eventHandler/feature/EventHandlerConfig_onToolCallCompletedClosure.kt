package ai.solromex.agents.features.eventHandler.feature

import ai.solromex.agents.core.feature.handler.tool.ToolCallCompletedContext

/**
 * No-operation handler for tool call completion events.
 * This handler performs no action when a tool completes its execution.
 */
internal class EventHandlerConfig_onToolCallCompletedClosure : suspend (ToolCallCompletedContext) -> Unit {
    /**
     * The context is never read, so completed tool calls cause no side effect unless a further
     * handler is chained on.
     */
    override suspend fun invoke(context: ToolCallCompletedContext): Unit = Unit
}
