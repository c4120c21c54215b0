package ai.solromex.agents.core.feature

import ai.solromex.agents.core.feature.handler.tool.ToolCallCompletedContext
import ai.solromex.agents.core.feature.handler.tool.ToolCallResultHandler
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

/**
 * An adapter that wraps a callback function to implement the [ToolCallResultHandler].
 */
internal class ToolCallResultHandlerAdapter(
    private val function: suspend (ToolCallCompletedContext) -> Unit
) : ToolCallResultHandler, FunctionAdapter {
    /**
     * The delegate is the adapter's identity for equals and hashCode, so wrapping one callback
     * twice yields equal adapters.
     */
    override fun getFunctionDelegate(): Function<*> = function

    override suspend fun handle(eventContext: ToolCallCompletedContext) = function(eventContext)

    // Two adapters are equal when they wrap the same callback
    override fun equals(other: Any?): Boolean =
        other is ToolCallResultHandler && other is FunctionAdapter &&
            getFunctionDelegate() == other.getFunctionDelegate()

    /**
     * Uses the delegate's hash so it stays consistent with equals.
     */
    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
