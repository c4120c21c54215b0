package ai.solromex.agents.core.feature

import ai.solromex.agents.core.feature.handler.streaming.LLMStreamingStartingContext
import ai.solromex.agents.core.feature.handler.streaming.LLMStreamingStartingHandler
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

/**
 * An adapter that wraps a callback function to implement the `LLMStreamingStartingHandler` handler.
 */
internal class LLMStreamingStartingHandlerAdapter(
    private val function: suspend (LLMStreamingStartingContext) -> Unit,
) : LLMStreamingStartingHandler, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Forwards directly; any exception thrown by the callback propagates to the caller of handle.
     */
    override suspend fun handle(eventContext: LLMStreamingStartingContext) =
        function(eventContext)

    // Two adapters are equal when they wrap the same callback
    override fun equals(other: Any?): Boolean =
        other is LLMStreamingStartingHandler && other is FunctionAdapter &&
            getFunctionDelegate() == other.getFunctionDelegate()

    /**
     * Must stay tied to the delegate that equals compares, or equal adapters could hash
     * differently.
     */
    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
