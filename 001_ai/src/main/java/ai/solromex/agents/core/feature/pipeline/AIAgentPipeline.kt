/*
 * Holds the installed features and a list of handlers for each agent, strategy, LLM, streaming and
 * tool event, each list kept in registration order. The intercept functions append a handler whose
 * lambda calls the feature's code with interceptContext.featureImpl as the receiver. The on
 * functions fire an event by calling each handler in its list in turn, awaiting each one. Most
 * events build one context that all handlers share. Agent starting, strategy starting and strategy
 * completed build one context per handler so it carries that handler's own feature instance, and
 * the environment event threads a value through the handlers.
 */
package ai.solromex.agents.core.feature.pipeline

import ai.solromex.agents.core.agent.AIAgent
import ai.solromex.agents.core.agent.entity.AIAgentStorageKey
import ai.solromex.agents.core.agent.entity.AIAgentStrategy
import ai.solromex.agents.core.environment.AIAgentEnvironment
import ai.solromex.agents.core.feature.InterceptContext
import ai.solromex.agents.core.feature.ToolCallFailureHandlerAdapter
import ai.solromex.agents.core.feature.ToolCallHandlerAdapter
import ai.solromex.agents.core.feature.ToolCallResultHandlerAdapter
import ai.solromex.agents.core.feature.ToolValidationErrorHandlerAdapter
import ai.solromex.agents.core.feature.config.FeatureConfig
import ai.solromex.agents.core.feature.handler.agent.*
import ai.solromex.agents.core.feature.handler.llm.*
import ai.solromex.agents.core.feature.handler.strategy.*
import ai.solromex.agents.core.feature.handler.streaming.*
import ai.solromex.agents.core.feature.handler.tool.*
import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.core.tools.ToolArgs
import ai.solromex.agents.core.tools.ToolDescriptor
import ai.solromex.agents.core.tools.ToolResult
import ai.solromex.prompt.dsl.Prompt
import ai.solromex.prompt.llm.LLModel
import ai.solromex.prompt.message.Message
import kotlinx.datetime.Clock

/**
 * Passes the events of an agent to the handlers that installed features registered, in the order
 * they were registered. The intercept functions register handlers; the on functions fire events.
 */
public open class AIAgentPipeline(public val clock: Clock) {
    /**
     * The map is keyed by feature key, and each entry pairs the config with the instance that the
     * feature's install returned. Installing again under the same key replaces the pair, but
     * handlers already registered stay in the lists below.
     */
    private val features = mutableMapOf<AIAgentStorageKey<*>, Pair<FeatureConfig, Any>>()

    /**
     * Each handler is paired with the feature instance that registered it, because onAgentStarting
     * builds each handler's context with that instance. The strategy starting and strategy
     * completed lists are kept the same way for the same reason.
     */
    private val agentStartingHandlers = mutableListOf<Pair<Any, AgentStartingHandler>>()
    private val agentCompletedHandlers = mutableListOf<AgentCompletedHandler>()
    private val agentExecutionFailedHandlers = mutableListOf<AgentExecutionFailedHandler>()
    private val agentClosingHandlers = mutableListOf<AgentClosingHandler>()
    /**
     * Unlike the other lists, these handlers return a value, and transformEnvironment passes each
     * one's result to the next handler.
     */
    private val environmentTransformingHandlers = mutableListOf<AgentEnvironmentTransformingHandler>()
    private val strategyStartingHandlers = mutableListOf<Pair<Any, StrategyStartingHandler>>()
    private val strategyCompletedHandlers = mutableListOf<Pair<Any, StrategyCompletedHandler>>()
    private val llmCallStartingHandlers = mutableListOf<LLMCallStartingHandler>()
    private val llmCallCompletedHandlers = mutableListOf<LLMCallCompletedHandler>()
    private val llmStreamingStartingHandlers = mutableListOf<LLMStreamingStartingHandler>()
    private val llmStreamingFrameReceivedHandlers = mutableListOf<LLMStreamingFrameReceivedHandler>()
    private val llmStreamingFailedHandlers = mutableListOf<LLMStreamingFailedHandler>()
    private val llmStreamingCompletedHandlers = mutableListOf<LLMStreamingCompletedHandler>()
    private val toolCallHandlers = mutableListOf<ToolCallHandler>()
    private val toolValidationErrorHandlers = mutableListOf<ToolValidationErrorHandler>()
    private val toolCallFailureHandlers = mutableListOf<ToolCallFailureHandler>()
    private val toolCallResultHandlers = mutableListOf<ToolCallResultHandler>()

    /** Records the installed feature [featureImpl] under [key] with its [config]. */
    public fun install(key: AIAgentStorageKey<*>, config: FeatureConfig, featureImpl: Any) {
        features[key] = config to featureImpl
    }

    //region Registration

    @Suppress("UNCHECKED_CAST")
    public fun <TFeature : Any> interceptAgentStarting(
        interceptContext: InterceptContext<TFeature>,
        handle: suspend TFeature.(AgentStartingContext<TFeature>) -> Unit,
    ) {
        // The pair's first element is the same featureImpl the lambda uses, and onAgentStarting
        // puts it into the context it builds for this handler. So the type argument of the
        // unchecked cast matches, and at runtime the cast is checked only against the class.
        agentStartingHandlers += interceptContext.featureImpl to AIAgentPipelineSamAiKoogAgentsCoreFeatureHandlerAgentAgentStartingHandlerClosure0 {
            handle(interceptContext.featureImpl, it as AgentStartingContext<TFeature>)
        }
    }

    public fun <TFeature : Any> interceptAgentCompleted(
        interceptContext: InterceptContext<TFeature>,
        handle: suspend TFeature.(AgentCompletedContext) -> Unit,
    ) {
        agentCompletedHandlers += AIAgentPipelineSamAiKoogAgentsCoreFeatureHandlerAgentAgentCompletedHandlerClosure0 { handle(interceptContext.featureImpl, it) }
    }

    public fun <TFeature : Any> interceptAgentExecutionFailed(
        interceptContext: InterceptContext<TFeature>,
        handle: suspend TFeature.(AgentExecutionFailedContext) -> Unit,
    ) {
        agentExecutionFailedHandlers += AIAgentPipelineSamAiKoogAgentsCoreFeatureHandlerAgentAgentExecutionFailedHandlerClosure0 { handle(interceptContext.featureImpl, it) }
    }

    public fun <TFeature : Any> interceptAgentClosing(
        interceptContext: InterceptContext<TFeature>,
        handle: suspend TFeature.(AgentClosingContext) -> Unit,
    ) {
        agentClosingHandlers += AIAgentPipelineSamAiKoogAgentsCoreFeatureHandlerAgentAgentClosingHandlerClosure0 { handle(interceptContext.featureImpl, it) }
    }

    public fun <TFeature : Any> interceptEnvironmentCreated(
        interceptContext: InterceptContext<TFeature>,
        transform: suspend TFeature.(AgentEnvironmentTransformingContext, AIAgentEnvironment) -> AIAgentEnvironment,
    ) {
        // The lambda takes two arguments. The context says which agent the environment is for. The
        // environment is the one the previous handler returned, or the original one for the first
        // handler.
        environmentTransformingHandlers += AIAgentPipelineSamAiKoogAgentsCoreFeatureHandlerAgentAgentEnvironmentTransformingHandlerClosure0 { context, environment ->
            transform(interceptContext.featureImpl, context, environment)
        }
    }

    @Suppress("UNCHECKED_CAST")
    public fun <TFeature : Any> interceptStrategyStarting(
        interceptContext: InterceptContext<TFeature>,
        handle: suspend TFeature.(StrategyStartingContext<TFeature>) -> Unit,
    ) {
        // The pairing is the same as in interceptAgentStarting: onStrategyStarting builds the
        // context with this pair's feature, which is the featureImpl the cast assumes.
        strategyStartingHandlers += interceptContext.featureImpl to AIAgentPipelineSamAiKoogAgentsCoreFeatureHandlerStrategyStrategyStartingHandlerClosure0 {
            handle(interceptContext.featureImpl, it as StrategyStartingContext<TFeature>)
        }
    }

    @Suppress("UNCHECKED_CAST")
    public fun <TFeature : Any> interceptStrategyCompleted(
        interceptContext: InterceptContext<TFeature>,
        handle: suspend TFeature.(StrategyCompletedContext<TFeature>) -> Unit,
    ) {
        // This handler is also paired, so onStrategyCompleted can put this handler's feature into
        // a context that also carries the run's result.
        strategyCompletedHandlers += interceptContext.featureImpl to AIAgentPipelineSamAiKoogAgentsCoreFeatureHandlerStrategyStrategyCompletedHandlerClosure0 {
            handle(interceptContext.featureImpl, it as StrategyCompletedContext<TFeature>)
        }
    }

    public fun <TFeature : Any> interceptLLMCallStarting(
        interceptContext: InterceptContext<TFeature>,
        handle: suspend TFeature.(LLMCallStartingContext) -> Unit,
    ) {
        llmCallStartingHandlers += AIAgentPipelineSamAiKoogAgentsCoreFeatureHandlerLlmLLMCallStartingHandlerClosure0 { handle(interceptContext.featureImpl, it) }
    }

    public fun <TFeature : Any> interceptLLMCallCompleted(
        interceptContext: InterceptContext<TFeature>,
        handle: suspend TFeature.(LLMCallCompletedContext) -> Unit,
    ) {
        llmCallCompletedHandlers += AIAgentPipelineSamAiKoogAgentsCoreFeatureHandlerLlmLLMCallCompletedHandlerClosure0 { handle(interceptContext.featureImpl, it) }
    }

    public fun <TFeature : Any> interceptLLMStreamingStarting(
        interceptContext: InterceptContext<TFeature>,
        handle: suspend TFeature.(LLMStreamingStartingContext) -> Unit,
    ) {
        llmStreamingStartingHandlers += AIAgentPipelineSamAiKoogAgentsCoreFeatureHandlerStreamingLLMStreamingStartingHandlerClosure0 { handle(interceptContext.featureImpl, it) }
    }

    public fun <TFeature : Any> interceptLLMStreamingFrameReceived(
        interceptContext: InterceptContext<TFeature>,
        handle: suspend TFeature.(LLMStreamingFrameReceivedContext) -> Unit,
    ) {
        llmStreamingFrameReceivedHandlers += AIAgentPipelineSamAiKoogAgentsCoreFeatureHandlerStreamingLLMStreamingFrameReceivedHandlerClosure0 { handle(interceptContext.featureImpl, it) }
    }

    public fun <TFeature : Any> interceptLLMStreamingFailed(
        interceptContext: InterceptContext<TFeature>,
        handle: suspend TFeature.(LLMStreamingFailedContext) -> Unit,
    ) {
        llmStreamingFailedHandlers += AIAgentPipelineSamAiKoogAgentsCoreFeatureHandlerStreamingLLMStreamingFailedHandlerClosure0 { handle(interceptContext.featureImpl, it) }
    }

    public fun <TFeature : Any> interceptLLMStreamingCompleted(
        interceptContext: InterceptContext<TFeature>,
        handle: suspend TFeature.(LLMStreamingCompletedContext) -> Unit,
    ) {
        llmStreamingCompletedHandlers += AIAgentPipelineSamAiKoogAgentsCoreFeatureHandlerStreamingLLMStreamingCompletedHandlerClosure0 { handle(interceptContext.featureImpl, it) }
    }

    public fun <TFeature : Any> interceptToolCallStarting(
        interceptContext: InterceptContext<TFeature>,
        handle: suspend TFeature.(ToolCallStartingContext) -> Unit,
    ) {
        // The handler is wrapped in ToolCallHandlerAdapter. The lambda binds featureImpl as the
        // receiver like the other intercept functions, and onToolCallStarting is what calls the
        // handler.
        toolCallHandlers += ToolCallHandlerAdapter { handle(interceptContext.featureImpl, it) }
    }

    public fun <TFeature : Any> interceptToolValidationFailed(
        interceptContext: InterceptContext<TFeature>,
        handle: suspend TFeature.(ToolValidationFailedContext) -> Unit,
    ) {
        toolValidationErrorHandlers += ToolValidationErrorHandlerAdapter { handle(interceptContext.featureImpl, it) }
    }

    public fun <TFeature : Any> interceptToolCallFailed(
        interceptContext: InterceptContext<TFeature>,
        handle: suspend TFeature.(ToolCallFailedContext) -> Unit,
    ) {
        toolCallFailureHandlers += ToolCallFailureHandlerAdapter { handle(interceptContext.featureImpl, it) }
    }

    public fun <TFeature : Any> interceptToolCallCompleted(
        interceptContext: InterceptContext<TFeature>,
        handle: suspend TFeature.(ToolCallCompletedContext) -> Unit,
    ) {
        toolCallResultHandlers += ToolCallResultHandlerAdapter { handle(interceptContext.featureImpl, it) }
    }

    //endregion

    //region Events

    public suspend fun onAgentStarting(runId: String, agent: AIAgent<*, *>) {
        // A new AgentStartingContext is built for each handler from its paired feature, so each
        // handler sees its own feature instance, while agent and runId are the same for all.
        // Handlers run one after another, each awaited, and an exception from one stops the rest.
        agentStartingHandlers.forEach { (feature, handler) -> handler.handle(AgentStartingContext(agent, runId, feature)) }
    }

    public suspend fun onAgentCompleted(agentId: String, runId: String, result: Any?) {
        val context = AgentCompletedContext(agentId, runId, result)
        // The context is built once and given to every handler in order. With no handlers
        // registered, the context is still built and nothing else happens.
        agentCompletedHandlers.forEach { it.handle(context) }
    }

    public suspend fun onAgentExecutionFailed(agentId: String, runId: String, throwable: Throwable) {
        val context = AgentExecutionFailedContext(agentId, runId, throwable)
        agentExecutionFailedHandlers.forEach { it.handle(context) }
    }

    /**
     * This context carries only agentId, unlike the other agent events, which also carry runId.
     */
    public suspend fun onAgentClosing(agentId: String) {
        val context = AgentClosingContext(agentId)
        agentClosingHandlers.forEach { it.handle(context) }
    }

    /** The environment after each handler in turn had the chance to replace it. */
    public suspend fun transformEnvironment(agent: AIAgent<*, *>, environment: AIAgentEnvironment): AIAgentEnvironment {
        val context = AgentEnvironmentTransformingContext(agent)
        // fold starts from the given environment and hands each handler's result to the next. For
        // handlers A then B, A turns E into E1 and B turns E1 into E2, so E2 is returned. With no
        // handlers, the input environment is returned as is. The one context object goes to all
        // handlers.
        return environmentTransformingHandlers.fold(environment) { current, handler -> handler.transform(context, current) }
    }

    public suspend fun onStrategyStarting(runId: String, strategy: AIAgentStrategy<*, *>) {
        // As in onAgentStarting, each handler gets its own context holding that handler's feature.
        strategyStartingHandlers.forEach { (feature, handler) -> handler.handle(StrategyStartingContext(runId, strategy, feature)) }
    }

    public suspend fun onStrategyCompleted(runId: String, strategy: AIAgentStrategy<*, *>, result: Any?) {
        // Each context carries the result as given, which may be null, along with the handler's
        // own feature.
        strategyCompletedHandlers.forEach { (feature, handler) ->
            handler.handle(StrategyCompletedContext(runId, strategy, feature, result))
        }
    }

    public suspend fun onLLMCallStarting(runId: String, prompt: Prompt, model: LLModel, tools: List<ToolDescriptor>) {
        // The prompt, model and tool descriptors go into the context as given.
        val context = LLMCallStartingContext(runId, prompt, model, tools)
        llmCallStartingHandlers.forEach { it.handle(context) }
    }

    public suspend fun onLLMCallCompleted(
        runId: String,
        prompt: Prompt,
        model: LLModel,
        tools: List<ToolDescriptor>,
        responses: List<Message.Response>,
    ) {
        // The completed event repeats the call's prompt, model and tools along with its responses,
        // so a handler can read them all from this one context.
        val context = LLMCallCompletedContext(runId, prompt, model, tools, responses)
        llmCallCompletedHandlers.forEach { it.handle(context) }
    }

    /**
     * toolCallId is nullable and is passed through unchanged to every tool event context.
     */
    public suspend fun onToolCallStarting(runId: String, toolCallId: String?, tool: Tool<*, *>, toolArgs: ToolArgs) {
        val context = ToolCallStartingContext(runId, toolCallId, tool, toolArgs)
        toolCallHandlers.forEach { it.handle(context) }
    }

    /**
     * This context carries the raw argument string and the error text instead of ToolArgs.
     */
    public suspend fun onToolValidationFailed(runId: String, toolCallId: String?, tool: Tool<*, *>, rawArgs: String, error: String) {
        val context = ToolValidationFailedContext(runId, toolCallId, tool, rawArgs, error)
        toolValidationErrorHandlers.forEach { it.handle(context) }
    }

    /**
     * The failure and completion events carry the decoded arguments together with the throwable or
     * the result. Each event has its own handler list, so a handler registered for completion is
     * not called on failure.
     */
    public suspend fun onToolCallFailed(runId: String, toolCallId: String?, tool: Tool<*, *>, toolArgs: ToolArgs, throwable: Throwable) {
        val context = ToolCallFailedContext(runId, toolCallId, tool, toolArgs, throwable)
        toolCallFailureHandlers.forEach { it.handle(context) }
    }

    public suspend fun onToolCallCompleted(runId: String, toolCallId: String?, tool: Tool<*, *>, toolArgs: ToolArgs, result: ToolResult) {
        val context = ToolCallCompletedContext(runId, toolCallId, tool, toolArgs, result)
        toolCallResultHandlers.forEach { it.handle(context) }
    }

    //endregion
}
