/*
 * Wraps a suspend lambda as an LLMStreamingFrameReceivedHandler, so handle runs the lambda once
 * per call with the frame context it receives.
 */
package ai.solromex.agents.core.feature.pipeline

import ai.solromex.agents.core.feature.handler.streaming.LLMStreamingFrameReceivedContext
import ai.solromex.agents.core.feature.handler.streaming.LLMStreamingFrameReceivedHandler

import kotlin.jvm.internal.FunctionAdapter

internal class AIAgentPipelineSamAiKoogAgentsCoreFeatureHandlerStreamingLLMStreamingFrameReceivedHandlerClosure0(
    private val function: suspend (LLMStreamingFrameReceivedContext) -> Unit
) : LLMStreamingFrameReceivedHandler,
    FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    override suspend fun handle(eventContext: LLMStreamingFrameReceivedContext) = function(eventContext)

    /**
     * Two adapters match only if the other side implements both this handler and FunctionAdapter
     * and the delegates are equal; hashCode below uses the same delegate.
     */
    override fun equals(other: Any?): Boolean =
        other is LLMStreamingFrameReceivedHandler && other is FunctionAdapter &&
            functionDelegate == other.functionDelegate

    override fun hashCode(): Int = functionDelegate.hashCode()
}
