package ai.solromex.agents.features.eventHandler.feature

import ai.solromex.agents.core.feature.handler.llm.LLMCallStartingContext

/**
 * Default handler for the "LLM call starting" event. It does nothing.
 */
internal class EventHandlerConfig_onLLMCallStartingClosure : suspend (LLMCallStartingContext) -> Unit {
    /**
     * The empty body leaves the starting context untouched before each LLM call.
     */
    override suspend fun invoke(eventContext: LLMCallStartingContext) {}
}
