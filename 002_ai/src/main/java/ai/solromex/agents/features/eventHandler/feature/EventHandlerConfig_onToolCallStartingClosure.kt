package ai.solromex.agents.features.eventHandler.feature

import ai.solromex.agents.core.feature.handler.tool.ToolCallStartingContext

/**
 * No-operation handler for tool call starting events.
 * This handler performs no action when a tool execution begins.
 */
internal class EventHandlerConfig_onToolCallStartingClosure : suspend (ToolCallStartingContext) -> Unit {
    /**
     * Does nothing with the context, serving as a neutral starting point that chained
     * tool-call-starting handlers can follow.
     */
    override suspend fun invoke(context: ToolCallStartingContext): Unit = Unit
}
