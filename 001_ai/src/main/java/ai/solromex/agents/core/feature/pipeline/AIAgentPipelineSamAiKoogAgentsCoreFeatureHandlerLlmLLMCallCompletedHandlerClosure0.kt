/*
 * Wraps a suspend lambda as an LLMCallCompletedHandler; handle forwards the event context and
 * suspends until the lambda finishes.
 */
package ai.solromex.agents.core.feature.pipeline

import ai.solromex.agents.core.feature.handler.llm.LLMCallCompletedContext
import ai.solromex.agents.core.feature.handler.llm.LLMCallCompletedHandler

import kotlin.jvm.internal.FunctionAdapter

internal class AIAgentPipelineSamAiKoogAgentsCoreFeatureHandlerLlmLLMCallCompletedHandlerClosure0(
    private val function: suspend (LLMCallCompletedContext) -> Unit
) : LLMCallCompletedHandler,
    FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    override suspend fun handle(eventContext: LLMCallCompletedContext) = function(eventContext)

    /**
     * Adapters wrapping equal functions are interchangeable as map keys or set members.
     */
    override fun equals(other: Any?): Boolean =
        other is LLMCallCompletedHandler && other is FunctionAdapter && functionDelegate == other.functionDelegate

    override fun hashCode(): Int = functionDelegate.hashCode()
}
