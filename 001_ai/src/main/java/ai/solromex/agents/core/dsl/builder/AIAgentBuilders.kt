package ai.solromex.agents.core.dsl.builder

import ai.solromex.agents.core.agent.context.AIAgentContextBase
import ai.solromex.agents.core.agent.entity.AIAgentEdge
import ai.solromex.agents.core.agent.entity.AIAgentNode
import ai.solromex.agents.core.agent.entity.AIAgentNodeBase
import ai.solromex.agents.core.agent.entity.AIAgentStrategy
import ai.solromex.agents.core.agent.entity.AIAgentSubgraph
import ai.solromex.agents.core.agent.entity.EdgeValue
import ai.solromex.agents.core.agent.entity.ToolSelectionStrategy
import kotlin.reflect.KProperty
import kotlin.reflect.KType

/**
 * Builds a graph between [nodeStart], which passes the graph's input on, and [nodeFinish], whose
 * input is the graph's output.
 */
public abstract class AIAgentSubgraphBuilderBase<Input, Output> internal constructor() {
    /**
     * Identity node. Each builder makes its own, so nested subgraphs never share a start or finish
     * node.
     */
    public val nodeStart: AIAgentNodeBase<Input, Input> = AIAgentNode("__start__") { it }

    public val nodeFinish: AIAgentNodeBase<Output, Output> = AIAgentNode("__finish__") { it }

    /** A node running [execute], named [name] or after the property it is delegated to. */
    public fun <I, O> node(
        name: String? = null,
        execute: suspend AIAgentContextBase.(input: I) -> O,
    ): AIAgentNodeDelegate<I, O> = AIAgentNodeDelegate(name) { AIAgentNode(it, execute) }

    /** A subgraph whose nodes and edges [define] adds, named like [node]. */
    public fun <I, O> subgraph(
        name: String? = null,
        define: AIAgentSubgraphBuilder<I, O>.() -> Unit,
    ): AIAgentNodeDelegate<I, O> = AIAgentNodeDelegate(name) { AIAgentSubgraphBuilder<I, O>(it).apply(define).build() }

    /** Adds the edge [edgeIntermediate] describes. */
    public fun <IncomingOutput, OutgoingInput> edge(
        edgeIntermediate: AIAgentEdgeBuilderIntermediate<IncomingOutput, OutgoingInput, OutgoingInput>,
    ) {
        // The edge is appended to the source node's own list. The order of edge() calls is the
        // order in which edges are tried. onCondition and transformed wrap the earlier
        // forwardOutput: a condition sees the value after earlier transforms, and a declined
        // output skips both later blocks. A null that transformed returns is still passed on.
        edgeIntermediate.fromNode.edges += AIAgentEdge(edgeIntermediate.toNode, edgeIntermediate.forwardOutput)
    }

    /** Adds an edge from this node to [nextNode] that always passes the output on; returns [nextNode]. */
    public infix fun <IncomingOutput, OutgoingOutput> AIAgentNodeBase<*, IncomingOutput>.then(
        nextNode: AIAgentNodeBase<IncomingOutput, OutgoingOutput>,
    ): AIAgentNodeBase<IncomingOutput, OutgoingOutput> {
        // Returns nextNode so calls chain: a then b then c adds a→b and b→c.
        edge(this forwardTo nextNode)
        return nextNode
    }
}

/**
 * Builds a subgraph named [name].
 */
public class AIAgentSubgraphBuilder<Input, Output> internal constructor(
    private val name: String,
) : AIAgentSubgraphBuilderBase<Input, Output>() {
    /**
     * Nodes hold their own edges, so edges added after build still change the built graph.
     */
    internal fun build(): AIAgentSubgraph<Input, Output> = AIAgentSubgraph(name, nodeStart, nodeFinish)
}

/**
 * Builds the strategy [name] of an agent.
 */
public class AIAgentStrategyBuilder<Input, Output>(
    private val name: String,
    private val inputType: KType,
    private val outputType: KType,
    private val toolSelectionStrategy: ToolSelectionStrategy,
) : AIAgentSubgraphBuilderBase<Input, Output>() {
    /**
     * Each call makes a new strategy over the same start and finish nodes and their edges.
     */
    public fun build(): AIAgentStrategy<Input, Output> =
        AIAgentStrategy(name, nodeStart, nodeFinish, inputType, outputType, toolSelectionStrategy)
}

/**
 * Gives the node made by [create] when first read, named [name] or after the property.
 */
public class AIAgentNodeDelegate<Input, Output> internal constructor(
    private val name: String?,
    private val create: (String) -> AIAgentNodeBase<Input, Output>,
) {
    /**
     * Null until the property is first read.
     */
    private var node: AIAgentNodeBase<Input, Output>? = null

    /**
     * The node is created on first read and cached. Every later read returns the same instance, so
     * all edges attach to one node. Without a given name, the property name is used.
     */
    public operator fun getValue(thisRef: Any?, property: KProperty<*>): AIAgentNodeBase<Input, Output> =
        node ?: create(name ?: property.name).also { node = it }
}

/**
 * An edge being described: from [fromNode] to [toNode], taking outputs it passes on as an
 * [IntermediateOutput].
 */
public class AIAgentEdgeBuilderIntermediate<IncomingOutput, IntermediateOutput, OutgoingInput> internal constructor(
    internal val fromNode: AIAgentNodeBase<*, IncomingOutput>,
    internal val toNode: AIAgentNodeBase<OutgoingInput, *>,
    internal val forwardOutput: suspend AIAgentContextBase.(IncomingOutput) -> EdgeValue<IntermediateOutput>?,
) {
    /** Takes only the outputs for which [block] holds. */
    public infix fun onCondition(
        block: suspend AIAgentContextBase.(output: IntermediateOutput) -> Boolean,
    ): AIAgentEdgeBuilderIntermediate<IncomingOutput, IntermediateOutput, OutgoingInput> =
        AIAgentEdgeBuilderIntermediate(fromNode, toNode) { output ->
            forwardOutput.invoke(this, output)?.takeIf { block.invoke(this, it.value) }
        }

    /** Passes on what [block] makes of the output. */
    public infix fun <NewIntermediateOutput> transformed(
        block: suspend AIAgentContextBase.(IntermediateOutput) -> NewIntermediateOutput,
    ): AIAgentEdgeBuilderIntermediate<IncomingOutput, NewIntermediateOutput, OutgoingInput> =
        AIAgentEdgeBuilderIntermediate(fromNode, toNode) { output ->
            forwardOutput.invoke(this, output)?.let { EdgeValue(block.invoke(this, it.value)) }
        }
}

/**
 * Starts an edge from this node to [otherNode] that takes every output.
 */
public infix fun <IncomingOutput, OutgoingInput> AIAgentNodeBase<*, IncomingOutput>.forwardTo(
    otherNode: AIAgentNodeBase<OutgoingInput, *>,
): AIAgentEdgeBuilderIntermediate<IncomingOutput, IncomingOutput, OutgoingInput> =
    AIAgentEdgeBuilderIntermediate(this, otherNode) { EdgeValue(it) }
