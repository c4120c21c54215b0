/*
 * Passes node runs to handlers. Every node reports starting, then completed or failed; this
 * includes the start and finish nodes and subgraphs. Input is the value as it was passed along,
 * before any cast.
 */
package ai.solromex.agents.core.feature.handler.node

import ai.solromex.agents.core.agent.context.AIAgentContextBase
import ai.solromex.agents.core.agent.entity.AIAgentNodeBase

/** [node] starts on [input]. */
public class NodeExecutionStartingContext(
    public val node: AIAgentNodeBase<*, *>,
    public val context: AIAgentContextBase,
    public val input: Any?,
)

/** [node] turned [input] into [output]. */
public class NodeExecutionCompletedContext(
    public val node: AIAgentNodeBase<*, *>,
    public val context: AIAgentContextBase,
    public val input: Any?,
    public val output: Any?,
)

/** [node] failed on [input] with [throwable]. */
public class NodeExecutionFailedContext(
    public val node: AIAgentNodeBase<*, *>,
    public val context: AIAgentContextBase,
    public val input: Any?,
    public val throwable: Throwable,
)

/** Handles [NodeExecutionStartingContext]. */
public interface NodeExecutionStartingHandler {
    /**
     * Fires on each visit, so a node reached again in a loop is reported again.
     */
    public suspend fun handle(eventContext: NodeExecutionStartingContext)
}

/** Handles [NodeExecutionCompletedContext]. */
public interface NodeExecutionCompletedHandler {
    /**
     * Fires only when the node returns; output may be null.
     */
    public suspend fun handle(eventContext: NodeExecutionCompletedContext)
}

/** Handles [NodeExecutionFailedContext]. */
public interface NodeExecutionFailedHandler {
    /**
     * Fires for any throwable except cancellation, before it is rethrown; a cancelled node gets
     * neither this event nor completed.
     */
    public suspend fun handle(eventContext: NodeExecutionFailedContext)
}
