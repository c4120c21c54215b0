package ai.solromex.agents.features.eventHandler.feature

import ai.solromex.agents.core.feature.handler.streaming.LLMStreamingCompletedContext

/**
 * Default handler for the "LLM streaming completed" event. It does nothing.
 */
internal class EventHandlerConfig_onLLMStreamingCompletedClosure : suspend (LLMStreamingCompletedContext) -> Unit {
    /**
     * The empty body ignores the end of a stream, so an unset handler adds no work at that point.
     */
    override suspend fun invoke(eventContext: LLMStreamingCompletedContext) {}
}
