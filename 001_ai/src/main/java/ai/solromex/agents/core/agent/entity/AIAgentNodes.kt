package ai.solromex.agents.core.agent.entity

import ai.solromex.agents.core.agent.AIAgentException
import ai.solromex.agents.core.agent.context.AIAgentContextBase
import kotlinx.coroutines.CancellationException
import kotlin.reflect.KType

/**
 * A step of a strategy graph: turns an [Input] into an [Output]; its edges say which node runs next.
 */
public abstract class AIAgentNodeBase<Input, Output> internal constructor(public val name: String) {
    /**
     * Edges are tried in the order they were added, and the first one that takes the output wins,
     * so adding order decides priority.
     */
    internal val edges = mutableListOf<AIAgentEdge<Output, *>>()

    internal abstract suspend fun execute(context: AIAgentContextBase, input: Input): Output

    /** Runs the node between its starting and completed (or failed) events. */
    @Suppress("UNCHECKED_CAST")
    internal suspend fun executeWithEvents(context: AIAgentContextBase, input: Any?): Any? {
        // The cast below is unchecked because Input is erased. An input of the wrong type fails
        // only where the node uses it, and that failure reaches the failed event.
        context.pipeline.onNodeExecutionStarting(this, context, input)
        val output = try {
            execute(context, input as Input)
        } catch (e: CancellationException) {
            // Cancellation is rethrown without a failed event, so cancelling a run is not reported
            // as a node failure.
            throw e
        } catch (e: Throwable) {
            context.pipeline.onNodeExecutionFailed(this, context, input, e)
            throw e
        }
        // Reached only when execute returned normally.
        context.pipeline.onNodeExecutionCompleted(this, context, input, output)
        return output
    }

    /** The first edge that takes [output], with the input it gives its node, or null. */
    @Suppress("UNCHECKED_CAST")
    internal suspend fun resolveEdge(context: AIAgentContextBase, output: Any?): Pair<AIAgentNodeBase<*, *>, Any?>? {
        for (edge in edges) {
            // Returning null means the edge declines. The EdgeValue wrapper lets an edge pass on a
            // null output, which is different from declining.
            val forwarded = edge.forwardOutput(context, output as Output) ?: continue
            return edge.toNode to forwarded.value
        }
        // Null means no edge took the output. runGraph turns this into an AIAgentException.
        return null
    }
}

/**
 * A node that runs [execute].
 */
public class AIAgentNode<Input, Output> internal constructor(
    name: String,
    private val execute: suspend AIAgentContextBase.(Input) -> Output,
) : AIAgentNodeBase<Input, Output>(name) {
    override suspend fun execute(context: AIAgentContextBase, input: Input): Output = execute.invoke(context, input)
}

/**
 * An edge to [toNode]; [forwardOutput] gives the input for [toNode], or null when the edge does not
 * take the output.
 */
public class AIAgentEdge<IncomingOutput, OutgoingInput> internal constructor(
    internal val toNode: AIAgentNodeBase<OutgoingInput, *>,
    internal val forwardOutput: suspend AIAgentContextBase.(IncomingOutput) -> EdgeValue<OutgoingInput>?,
)

/** A value an edge passes on; null values are passed on too. */
internal class EdgeValue<T>(val value: T)

/**
 * A graph of nodes run as one node: from [start] along the edges until [finish].
 */
public open class AIAgentSubgraph<Input, Output> internal constructor(
    name: String,
    internal val start: AIAgentNodeBase<Input, Input>,
    internal val finish: AIAgentNodeBase<Output, Output>,
) : AIAgentNodeBase<Input, Output>(name) {
    /**
     * When this subgraph runs as a node, executeWithEvents fires the node events around these
     * subgraph events.
     */
    override suspend fun execute(context: AIAgentContextBase, input: Input): Output {
        context.pipeline.onSubgraphExecutionStarting(this, context, input)
        val output = try {
            runGraph(context, input)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            context.pipeline.onSubgraphExecutionFailed(this, context, input, e)
            throw e
        }
        context.pipeline.onSubgraphExecutionCompleted(this, context, input, output)
        return output
    }

    @Suppress("UNCHECKED_CAST")
    internal suspend fun runGraph(context: AIAgentContextBase, input: Input): Output {
        // The loop has no step bound. A cycle ends only when an output leads to finish, a node
        // throws, or the run is cancelled.
        var node: AIAgentNodeBase<*, *> = start
        var value: Any? = input
        while (true) {
            value = node.executeWithEvents(context, value)
            // The finish node still runs and fires its events. Its edges are never consulted.
            if (node === finish) return value as Output
            // Any node other than finish whose output no edge takes ends the graph with an
            // exception naming the node and the value.
            val (next, nextInput) = node.resolveEdge(context, value)
                ?: throw AIAgentException("no edge of node \"${node.name}\" in \"$name\" takes its output: $value")
            node = next
            value = nextInput
        }
    }
}

/**
 * The graph an agent runs, taking an [Input] of [inputType] to an [Output] of [outputType].
 */
public class AIAgentStrategy<Input, Output> internal constructor(
    name: String,
    start: AIAgentNodeBase<Input, Input>,
    finish: AIAgentNodeBase<Output, Output>,
    public val inputType: KType,
    public val outputType: KType,
    public val toolSelectionStrategy: ToolSelectionStrategy,
) : AIAgentSubgraph<Input, Output>(name, start, finish) {
    /** Runs the graph between the strategy starting and completed events. */
    internal suspend fun run(context: AIAgentContextBase, input: Input): Output {
        // This calls runGraph directly, so the strategy gets no subgraph events. If the graph
        // throws, the exception propagates and the completed event is not sent.
        context.pipeline.onStrategyStarting(context.runId, this)
        val output = runGraph(context, input)
        context.pipeline.onStrategyCompleted(context.runId, this, output)
        return output
    }
}
