/*
 * Presents a suspend lambda as an LLMCallStartingHandler and passes each event context straight
 * through; equality and hashing follow the wrapped function, not the adapter instance.
 */
package ai.solromex.agents.core.feature.pipeline

import ai.solromex.agents.core.feature.handler.llm.LLMCallStartingContext
import ai.solromex.agents.core.feature.handler.llm.LLMCallStartingHandler

import kotlin.jvm.internal.FunctionAdapter

internal class AIAgentPipelineSamAiKoogAgentsCoreFeatureHandlerLlmLLMCallStartingHandlerClosure0(
    private val function: suspend (LLMCallStartingContext) -> Unit
) : LLMCallStartingHandler,
    FunctionAdapter {
    /**
     * Exposes the lambda so that equals can compare the wrapped functions of two adapters.
     */
    override fun getFunctionDelegate(): Function<*> = function

    override suspend fun handle(eventContext: LLMCallStartingContext) = function(eventContext)

    override fun equals(other: Any?): Boolean =
        other is LLMCallStartingHandler && other is FunctionAdapter && functionDelegate == other.functionDelegate

    override fun hashCode(): Int = functionDelegate.hashCode()
}
