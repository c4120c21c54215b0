package ai.solromex.agents.features.eventHandler.feature

import ai.solromex.agents.core.feature.handler.tool.ToolCallCompletedContext

/**
 * Chains a tool call completed handler with the existing handler.
 * Executes the original handler followed by the provided handler when a tool call completes.
 *
 * @param originalHandler The original handler to be executed first.
 * @param handler The additional handler to be chained after the original handler.
 */
internal class EventHandlerConfigOnToolCallCompletedClosure(
    private val originalHandler: suspend (ToolCallCompletedContext) -> Unit,
    private val handler: suspend (ToolCallCompletedContext) -> Unit
) : suspend (ToolCallCompletedContext) -> Unit {
    /**
     * Suspending calls run one after another, never concurrently, so the added handler always
     * observes the state left by the original one.
     */
    override suspend fun invoke(eventContext: ToolCallCompletedContext) {
        // Any exception from the original handler ends invoke early and the added handler does not
        // run for this completion.
        originalHandler(eventContext)
        handler(eventContext)
    }
}
