package ai.solromex.agents.core.feature

import ai.solromex.agents.core.feature.handler.streaming.LLMStreamingFrameReceivedContext
import ai.solromex.agents.core.feature.handler.streaming.LLMStreamingFrameReceivedHandler
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

/**
 * An adapter that wraps a callback function to implement the `LLMStreamingFrameReceivedHandler` handler.
 */
internal class LLMStreamingFrameReceivedHandlerAdapter(
    private val function: suspend (LLMStreamingFrameReceivedContext) -> Unit
) : LLMStreamingFrameReceivedHandler, FunctionAdapter {
    /**
     * Exposes the wrapped callback; equals and hashCode compare adapters by it, not by adapter
     * identity.
     */
    override fun getFunctionDelegate(): Function<*> = function

    override suspend fun handle(eventContext: LLMStreamingFrameReceivedContext) =
        function(eventContext)

    // Two adapters are equal when they wrap the same callback
    override fun equals(other: Any?): Boolean =
        other is LLMStreamingFrameReceivedHandler && other is FunctionAdapter &&
            getFunctionDelegate() == other.getFunctionDelegate()

    /**
     * Derived from the same delegate equals compares, so equal adapters always hash alike.
     */
    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
