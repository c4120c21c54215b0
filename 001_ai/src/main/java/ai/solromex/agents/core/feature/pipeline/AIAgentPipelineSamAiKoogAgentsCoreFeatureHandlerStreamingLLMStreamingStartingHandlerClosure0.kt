/*
 * Adapts a suspend lambda to LLMStreamingStartingHandler: handle forwards the event context to it,
 * and equality follows the wrapped function rather than the adapter.
 */
package ai.solromex.agents.core.feature.pipeline

import ai.solromex.agents.core.feature.handler.streaming.LLMStreamingStartingContext
import ai.solromex.agents.core.feature.handler.streaming.LLMStreamingStartingHandler

import kotlin.jvm.internal.FunctionAdapter

internal class AIAgentPipelineSamAiKoogAgentsCoreFeatureHandlerStreamingLLMStreamingStartingHandlerClosure0(
    private val function: suspend (LLMStreamingStartingContext) -> Unit
) : LLMStreamingStartingHandler,
    FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    override suspend fun handle(eventContext: LLMStreamingStartingContext) = function(eventContext)

    override fun equals(other: Any?): Boolean =
        other is LLMStreamingStartingHandler && other is FunctionAdapter && functionDelegate == other.functionDelegate

    /**
     * Equal adapters share a delegate, so they also share this hash.
     */
    override fun hashCode(): Int = functionDelegate.hashCode()
}
