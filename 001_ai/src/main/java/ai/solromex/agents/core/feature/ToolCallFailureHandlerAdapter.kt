package ai.solromex.agents.core.feature

import ai.solromex.agents.core.feature.handler.tool.ToolCallFailedContext
import ai.solromex.agents.core.feature.handler.tool.ToolCallFailureHandler
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

/**
 * An adapter that wraps a callback function to implement the [ToolCallFailureHandler] handler.
 */
internal class ToolCallFailureHandlerAdapter(
    private val function: suspend (ToolCallFailedContext) -> Unit
) : ToolCallFailureHandler, FunctionAdapter {
    /**
     * Equality rests on this delegate, so two adapters built around one callback count as the same
     * handler.
     */
    override fun getFunctionDelegate(): Function<*> = function

    override suspend fun handle(eventContext: ToolCallFailedContext) =
        function(eventContext)

    // Two adapters are equal when they wrap the same callback
    override fun equals(other: Any?): Boolean =
        other is ToolCallFailureHandler && other is FunctionAdapter &&
            getFunctionDelegate() == other.getFunctionDelegate()

    /**
     * Hashes the delegate so it agrees with equals; equal adapters never get different hashes.
     */
    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
