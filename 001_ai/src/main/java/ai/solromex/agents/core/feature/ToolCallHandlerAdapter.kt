package ai.solromex.agents.core.feature

import ai.solromex.agents.core.feature.handler.tool.ToolCallHandler
import ai.solromex.agents.core.feature.handler.tool.ToolCallStartingContext
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

/**
 * An adapter that wraps a callback function to implement the [ToolCallHandler] handler.
 */
internal class ToolCallHandlerAdapter(
    private val function: suspend (ToolCallStartingContext) -> Unit
) : ToolCallHandler, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    /**
     * No wrapping or error handling here: the callback runs in the caller's coroutine and its
     * exceptions propagate.
     */
    override suspend fun handle(eventContext: ToolCallStartingContext) =
        function(eventContext)

    // Two adapters are equal when they wrap the same callback
    override fun equals(other: Any?): Boolean =
        other is ToolCallHandler && other is FunctionAdapter &&
            getFunctionDelegate() == other.getFunctionDelegate()

    /**
     * Consistent with equals, which compares only the delegate.
     */
    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
