/*
 * Wraps a suspend lambda as an LLMStreamingCompletedHandler; handle hands the event context to the
 * lambda and returns its result, so exceptions thrown there reach the caller unchanged.
 */
package ai.solromex.agents.core.feature.pipeline

import ai.solromex.agents.core.feature.handler.streaming.LLMStreamingCompletedContext
import ai.solromex.agents.core.feature.handler.streaming.LLMStreamingCompletedHandler

import kotlin.jvm.internal.FunctionAdapter

internal class AIAgentPipelineSamAiKoogAgentsCoreFeatureHandlerStreamingLLMStreamingCompletedHandlerClosure0(
    private val function: suspend (LLMStreamingCompletedContext) -> Unit
) : LLMStreamingCompletedHandler,
    FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    override suspend fun handle(eventContext: LLMStreamingCompletedContext) = function(eventContext)

    /**
     * Once both type checks pass, the wrapped functions decide equality, not the identity of the
     * adapters.
     */
    override fun equals(other: Any?): Boolean =
        other is LLMStreamingCompletedHandler && other is FunctionAdapter && functionDelegate == other.functionDelegate

    override fun hashCode(): Int = functionDelegate.hashCode()
}
