package ai.solromex.agents.features.eventHandler.feature

import ai.solromex.agents.core.feature.handler.llm.LLMCallCompletedContext

/**
 * Default handler for the "LLM call completed" event. It does nothing.
 */
internal class EventHandlerConfig_onLLMCallCompletedClosure : suspend (LLMCallCompletedContext) -> Unit {
    /**
     * The completed-call context is ignored, so an unset handler adds no work after each call.
     */
    override suspend fun invoke(eventContext: LLMCallCompletedContext) {}
}
