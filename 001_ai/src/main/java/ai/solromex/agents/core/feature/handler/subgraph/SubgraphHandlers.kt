/*
 * Passes subgraph runs to handlers. A subgraph runs as a node, so these events nest inside its
 * node events: node starting, subgraph starting, the inner nodes, subgraph completed or failed,
 * then node completed or failed. The strategy runs its graph without these events.
 */
package ai.solromex.agents.core.feature.handler.subgraph

import ai.solromex.agents.core.agent.context.AIAgentContextBase
import ai.solromex.agents.core.agent.entity.AIAgentSubgraph

/** [subgraph] starts on [input]. */
public class SubgraphExecutionStartingContext(
    public val subgraph: AIAgentSubgraph<*, *>,
    public val context: AIAgentContextBase,
    public val input: Any?,
)

/** [subgraph] turned [input] into [output]. */
public class SubgraphExecutionCompletedContext(
    public val subgraph: AIAgentSubgraph<*, *>,
    public val context: AIAgentContextBase,
    public val input: Any?,
    public val output: Any?,
)

/** [subgraph] failed on [input] with [throwable]. */
public class SubgraphExecutionFailedContext(
    public val subgraph: AIAgentSubgraph<*, *>,
    public val context: AIAgentContextBase,
    public val input: Any?,
    public val throwable: Throwable,
)

/** Handles [SubgraphExecutionStartingContext]. */
public interface SubgraphExecutionStartingHandler {
    /**
     * Fires before the start node runs.
     */
    public suspend fun handle(eventContext: SubgraphExecutionStartingContext)
}

/** Handles [SubgraphExecutionCompletedContext]. */
public interface SubgraphExecutionCompletedHandler {
    /**
     * Output is what the finish node returned.
     */
    public suspend fun handle(eventContext: SubgraphExecutionCompletedContext)
}

/** Handles [SubgraphExecutionFailedContext]. */
public interface SubgraphExecutionFailedHandler {
    /**
     * Also fires when no edge takes a node's output; cancellation reports nothing.
     */
    public suspend fun handle(eventContext: SubgraphExecutionFailedContext)
}
