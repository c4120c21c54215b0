package ai.solromex.agents.core.feature

import ai.solromex.agents.core.feature.handler.tool.ToolValidationErrorHandler
import ai.solromex.agents.core.feature.handler.tool.ToolValidationFailedContext
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

/**
 * An adapter that wraps a callback function to implement the [ToolValidationErrorHandler].
 */
internal class ToolValidationErrorHandlerAdapter(
    private val function: suspend (ToolValidationFailedContext) -> Unit
) : ToolValidationErrorHandler, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    /**
     * The callback's own exceptions propagate unchanged to whoever invokes handle.
     */
    override suspend fun handle(eventContext: ToolValidationFailedContext) =
        function(eventContext)

    // Two adapters are equal when they wrap the same callback
    override fun equals(other: Any?): Boolean =
        other is ToolValidationErrorHandler && other is FunctionAdapter &&
            getFunctionDelegate() == other.getFunctionDelegate()

    /**
     * Any change to what equals compares must be mirrored here to keep equal adapters hashing
     * alike.
     */
    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
