package ai.solromex.agents.features.eventHandler.feature

import ai.solromex.agents.core.feature.handler.tool.ToolCallFailedContext

/**
 * Chains a tool call failed handler with the existing handler.
 * Executes the original handler followed by the provided handler when a tool call has failed.
 *
 * @param originalHandler The original handler to be executed.
 * @param handler The additional handler to be chained with the original handler.
 */
internal class EventHandlerConfigOnToolCallFailedClosure(
    private val originalHandler: suspend (ToolCallFailedContext) -> Unit,
    private val handler: suspend (ToolCallFailedContext) -> Unit
) : suspend (ToolCallFailedContext) -> Unit {
    /**
     * Chaining preserves registration order: outer closures call inner ones first, so the newest
     * handler runs last.
     */
    override suspend fun invoke(eventContext: ToolCallFailedContext) {
        // A failure inside this handler propagates and prevents the added failure handler from
        // running.
        originalHandler(eventContext)
        handler(eventContext)
    }
}
