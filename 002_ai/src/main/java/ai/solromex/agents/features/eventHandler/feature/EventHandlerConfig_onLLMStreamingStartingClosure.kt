package ai.solromex.agents.features.eventHandler.feature

import ai.solromex.agents.core.feature.handler.streaming.LLMStreamingStartingContext

/**
 * Default handler for the "LLM streaming starting" event. It does nothing.
 */
internal class EventHandlerConfig_onLLMStreamingStartingClosure : suspend (LLMStreamingStartingContext) -> Unit {
    /**
     * The starting context is ignored and left unchanged, so an unset handler has no effect when
     * streaming begins.
     */
    override suspend fun invoke(eventContext: LLMStreamingStartingContext) {}
}
