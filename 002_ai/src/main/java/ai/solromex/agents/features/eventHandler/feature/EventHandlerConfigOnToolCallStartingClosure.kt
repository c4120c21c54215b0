package ai.solromex.agents.features.eventHandler.feature

import ai.solromex.agents.core.feature.handler.tool.ToolCallStartingContext

/**
 * Chains a tool call starting handler with the existing handler.
 * Executes the original handler followed by the provided handler when a tool call starts.
 *
 * @param originalHandler The original handler to be executed.
 * @param handler The additional handler to be chained with the original handler.
 */
internal class EventHandlerConfigOnToolCallStartingClosure(
    private val originalHandler: suspend (ToolCallStartingContext) -> Unit,
    private val handler: suspend (ToolCallStartingContext) -> Unit
) : suspend (ToolCallStartingContext) -> Unit {
    /**
     * Both handlers are awaited in order on the same context; if the first suspends, the second
     * waits for it.
     */
    override suspend fun invoke(eventContext: ToolCallStartingContext) {
        // If this throws, the added handler is skipped and the exception reaches the caller.
        originalHandler(eventContext)
        handler(eventContext)
    }
}
