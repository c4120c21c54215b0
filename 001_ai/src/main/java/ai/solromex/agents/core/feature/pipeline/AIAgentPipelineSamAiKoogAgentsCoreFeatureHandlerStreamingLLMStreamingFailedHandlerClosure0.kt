/*
 * Presents a suspend lambda as an LLMStreamingFailedHandler and forwards each failure context to
 * it unchanged; equality and hashing come from the wrapped function.
 */
package ai.solromex.agents.core.feature.pipeline

import ai.solromex.agents.core.feature.handler.streaming.LLMStreamingFailedContext
import ai.solromex.agents.core.feature.handler.streaming.LLMStreamingFailedHandler

import kotlin.jvm.internal.FunctionAdapter

internal class AIAgentPipelineSamAiKoogAgentsCoreFeatureHandlerStreamingLLMStreamingFailedHandlerClosure0(
    private val function: suspend (LLMStreamingFailedContext) -> Unit
) : LLMStreamingFailedHandler,
    FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Adds no handling of its own: whatever the lambda does, including throwing, is what the
     * caller sees.
     */
    override suspend fun handle(eventContext: LLMStreamingFailedContext) = function(eventContext)

    override fun equals(other: Any?): Boolean =
        other is LLMStreamingFailedHandler && other is FunctionAdapter && functionDelegate == other.functionDelegate

    override fun hashCode(): Int = functionDelegate.hashCode()
}
