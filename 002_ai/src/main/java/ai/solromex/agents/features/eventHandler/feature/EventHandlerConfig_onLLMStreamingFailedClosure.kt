package ai.solromex.agents.features.eventHandler.feature

import ai.solromex.agents.core.feature.handler.streaming.LLMStreamingFailedContext

/**
 * Default handler for the "LLM streaming failed" event. It does nothing.
 */
internal class EventHandlerConfig_onLLMStreamingFailedClosure : suspend (LLMStreamingFailedContext) -> Unit {
    /**
     * The streaming failure is ignored and not rethrown, so an unset handler never surfaces it.
     */
    override suspend fun invoke(eventContext: LLMStreamingFailedContext) {}
}
