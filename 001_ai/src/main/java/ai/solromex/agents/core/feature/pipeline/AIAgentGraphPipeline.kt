/*
 * Adds the node and subgraph events of a strategy graph to the base pipeline, and lets a graph
 * feature be installed in one call. Each intercept function appends a handler to the list for its
 * event. That handler's lambda calls the feature's code with interceptContext.featureImpl as the
 * receiver. Each on function builds one context object and passes it to every handler in that
 * list, in the order they were appended. A handler appended after an event has fired does not see
 * that event.
 */
package ai.solromex.agents.core.feature.pipeline

import ai.solromex.agents.core.agent.context.AIAgentContextBase
import ai.solromex.agents.core.agent.entity.AIAgentNodeBase
import ai.solromex.agents.core.agent.entity.AIAgentSubgraph
import ai.solromex.agents.core.feature.AIAgentGraphFeature
import ai.solromex.agents.core.feature.config.FeatureConfig
import ai.solromex.agents.core.feature.InterceptContext
import ai.solromex.agents.core.feature.handler.node.*
import ai.solromex.agents.core.feature.handler.subgraph.*
import kotlinx.datetime.Clock

/**
 * Pipeline of agents that run a strategy graph: adds the node and subgraph events.
 */
public class AIAgentGraphPipeline(clock: Clock = Clock.System) : AIAgentPipeline(clock) {
    /**
     * There are six lists, one per node or subgraph event, each kept in registration order.
     * Nothing in this class removes an entry, so a handler stays for the pipeline's lifetime. Node
     * and subgraph handlers live in separate lists, so a node handler is never called for a
     * subgraph event.
     */
    private val nodeStartingHandlers = mutableListOf<NodeExecutionStartingHandler>()
    private val nodeCompletedHandlers = mutableListOf<NodeExecutionCompletedHandler>()
    private val nodeFailedHandlers = mutableListOf<NodeExecutionFailedHandler>()
    private val subgraphStartingHandlers = mutableListOf<SubgraphExecutionStartingHandler>()
    private val subgraphCompletedHandlers = mutableListOf<SubgraphExecutionCompletedHandler>()
    private val subgraphFailedHandlers = mutableListOf<SubgraphExecutionFailedHandler>()

    /** Installs [feature] with a fresh config that [configure] fills in. */
    public fun <TConfig : FeatureConfig, TFeature : Any> install(
        feature: AIAgentGraphFeature<TConfig, TFeature>,
        configure: TConfig.() -> Unit,
    ) {
        // configure fills in the config completely before feature.install sees it. feature.install
        // receives this pipeline, and its return value is what the base install records as the
        // feature instance under feature.key. If feature.install throws, nothing is recorded under
        // the key.
        val config = feature.createInitialConfig().apply(configure)
        install(feature.key, config, feature.install(config, this))
    }

    public fun <TFeature : Any> interceptNodeExecutionStarting(
        interceptContext: InterceptContext<TFeature>,
        handle: suspend TFeature.(NodeExecutionStartingContext) -> Unit,
    ) {
        // The lambda calls handle with interceptContext.featureImpl as the receiver and the event
        // context as its argument, so the feature's code runs against the instance captured at
        // registration. The other five intercept functions wrap their handlers the same way.
        nodeStartingHandlers += AIAgentGraphPipelineSamAiKoogAgentsCoreFeatureHandlerNodeNodeExecutionStartingHandlerClosure0 { handle(interceptContext.featureImpl, it) }
    }

    public fun <TFeature : Any> interceptNodeExecutionCompleted(
        interceptContext: InterceptContext<TFeature>,
        handle: suspend TFeature.(NodeExecutionCompletedContext) -> Unit,
    ) {
        nodeCompletedHandlers += AIAgentGraphPipelineSamAiKoogAgentsCoreFeatureHandlerNodeNodeExecutionCompletedHandlerClosure0 { handle(interceptContext.featureImpl, it) }
    }

    public fun <TFeature : Any> interceptNodeExecutionFailed(
        interceptContext: InterceptContext<TFeature>,
        handle: suspend TFeature.(NodeExecutionFailedContext) -> Unit,
    ) {
        nodeFailedHandlers += AIAgentGraphPipelineSamAiKoogAgentsCoreFeatureHandlerNodeNodeExecutionFailedHandlerClosure0 { handle(interceptContext.featureImpl, it) }
    }

    public fun <TFeature : Any> interceptSubgraphExecutionStarting(
        interceptContext: InterceptContext<TFeature>,
        handle: suspend TFeature.(SubgraphExecutionStartingContext) -> Unit,
    ) {
        subgraphStartingHandlers += AIAgentGraphPipelineSamAiKoogAgentsCoreFeatureHandlerSubgraphSubgraphExecutionStartingHandlerClosure0 { handle(interceptContext.featureImpl, it) }
    }

    public fun <TFeature : Any> interceptSubgraphExecutionCompleted(
        interceptContext: InterceptContext<TFeature>,
        handle: suspend TFeature.(SubgraphExecutionCompletedContext) -> Unit,
    ) {
        subgraphCompletedHandlers += AIAgentGraphPipelineSamAiKoogAgentsCoreFeatureHandlerSubgraphSubgraphExecutionCompletedHandlerClosure0 { handle(interceptContext.featureImpl, it) }
    }

    public fun <TFeature : Any> interceptSubgraphExecutionFailed(
        interceptContext: InterceptContext<TFeature>,
        handle: suspend TFeature.(SubgraphExecutionFailedContext) -> Unit,
    ) {
        subgraphFailedHandlers += AIAgentGraphPipelineSamAiKoogAgentsCoreFeatureHandlerSubgraphSubgraphExecutionFailedHandlerClosure0 { handle(interceptContext.featureImpl, it) }
    }

    public suspend fun onNodeExecutionStarting(node: AIAgentNodeBase<*, *>, context: AIAgentContextBase, input: Any?) {
        val eventContext = NodeExecutionStartingContext(node, context, input)
        // Every handler gets the same context object, one after another, and each handle call is
        // awaited before the next starts. An exception from one handler propagates out of this
        // call, so the handlers after it are not called for this event.
        nodeStartingHandlers.forEach { it.handle(eventContext) }
    }

    public suspend fun onNodeExecutionCompleted(node: AIAgentNodeBase<*, *>, context: AIAgentContextBase, input: Any?, output: Any?) {
        val eventContext = NodeExecutionCompletedContext(node, context, input, output)
        nodeCompletedHandlers.forEach { it.handle(eventContext) }
    }

    public suspend fun onNodeExecutionFailed(node: AIAgentNodeBase<*, *>, context: AIAgentContextBase, input: Any?, throwable: Throwable) {
        val eventContext = NodeExecutionFailedContext(node, context, input, throwable)
        nodeFailedHandlers.forEach { it.handle(eventContext) }
    }

    public suspend fun onSubgraphExecutionStarting(subgraph: AIAgentSubgraph<*, *>, context: AIAgentContextBase, input: Any?) {
        val eventContext = SubgraphExecutionStartingContext(subgraph, context, input)
        subgraphStartingHandlers.forEach { it.handle(eventContext) }
    }

    /**
     * Dispatch works the same as for the node events, but the context carries the subgraph instead
     * of a node.
     */
    public suspend fun onSubgraphExecutionCompleted(subgraph: AIAgentSubgraph<*, *>, context: AIAgentContextBase, input: Any?, output: Any?) {
        val eventContext = SubgraphExecutionCompletedContext(subgraph, context, input, output)
        subgraphCompletedHandlers.forEach { it.handle(eventContext) }
    }

    public suspend fun onSubgraphExecutionFailed(subgraph: AIAgentSubgraph<*, *>, context: AIAgentContextBase, input: Any?, throwable: Throwable) {
        val eventContext = SubgraphExecutionFailedContext(subgraph, context, input, throwable)
        subgraphFailedHandlers.forEach { it.handle(eventContext) }
    }
}
