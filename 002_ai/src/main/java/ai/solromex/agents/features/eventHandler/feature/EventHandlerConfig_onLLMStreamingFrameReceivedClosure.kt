package ai.solromex.agents.features.eventHandler.feature

import ai.solromex.agents.core.feature.handler.streaming.LLMStreamingFrameReceivedContext

/**
 * Default handler for the "LLM streaming frame received" event. It does nothing.
 */
internal class EventHandlerConfig_onLLMStreamingFrameReceivedClosure : suspend (LLMStreamingFrameReceivedContext) -> Unit {
    /**
     * This runs once per frame, so the empty body keeps an unset handler free of per-frame work.
     */
    override suspend fun invoke(eventContext: LLMStreamingFrameReceivedContext) {}
}
