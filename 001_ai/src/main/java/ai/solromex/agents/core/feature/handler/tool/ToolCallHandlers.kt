package ai.solromex.agents.core.feature.handler.tool

import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.core.tools.ToolArgs
import ai.solromex.agents.core.tools.ToolResult

/** The run [runId] calls [tool] with [toolArgs]. */
public class ToolCallStartingContext(
    public val runId: String,
    public val toolCallId: String?,
    public val tool: Tool<*, *>,
    public val toolArgs: ToolArgs,
)

/** The call of [tool] with the arguments [rawArgs] was refused for [error]. */
public class ToolValidationFailedContext(
    public val runId: String,
    public val toolCallId: String?,
    public val tool: Tool<*, *>,
    public val rawArgs: String,
    public val error: String,
)

/** The call of [tool] with [toolArgs] failed with [throwable]. */
public class ToolCallFailedContext(
    public val runId: String,
    public val toolCallId: String?,
    public val tool: Tool<*, *>,
    public val toolArgs: ToolArgs,
    public val throwable: Throwable,
)

/** The call of [tool] with [toolArgs] gave [result]. */
public class ToolCallCompletedContext(
    public val runId: String,
    public val toolCallId: String?,
    public val tool: Tool<*, *>,
    public val toolArgs: ToolArgs,
    public val result: ToolResult,
)

/** Handles [ToolCallStartingContext]. */
public interface ToolCallHandler {
    /**
     * AIAgentPipeline.onToolCallStarting builds one context per call and passes that same instance
     * to every registered handler, in the order the handlers were registered.
     */
    public suspend fun handle(eventContext: ToolCallStartingContext)
}

/** Handles [ToolValidationFailedContext]. */
public interface ToolValidationErrorHandler {
    /**
     * Gets the argument text as the model sent it, not ToolArgs, and the error as a message
     * string, not a Throwable.
     */
    public suspend fun handle(eventContext: ToolValidationFailedContext)
}

/** Handles [ToolCallFailedContext]. */
public interface ToolCallFailureHandler {
    /**
     * An exception thrown here leaves AIAgentPipeline.onToolCallFailed, so handlers registered
     * after this one are not called for that event.
     */
    public suspend fun handle(eventContext: ToolCallFailedContext)
}

/** Handles [ToolCallCompletedContext]. */
public interface ToolCallResultHandler {
    /**
     * result is the ToolResult object. Tool.encodeResultToString makes the text the model
     * receives.
     */
    public suspend fun handle(eventContext: ToolCallCompletedContext)
}
