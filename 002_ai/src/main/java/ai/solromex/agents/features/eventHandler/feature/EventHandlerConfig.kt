/*
 * Keeps one suspend handler per agent event in a private var and lets callers extend it. The
 * EventHandler feature calls the invoke functions when the pipeline raises each event. Each on
 * function replaces the stored handler with a new one built from the previous handler and the
 * added one, so the handlers form a chain instead of a list. Where the chain is built with an
 * inline lambda, the earlier handler runs first and then the new one, with the same context. The
 * invoke functions call whatever handler the field holds at event time.
 */
package ai.solromex.agents.features.eventHandler.feature

import ai.solromex.agents.core.feature.config.FeatureConfig
import ai.solromex.agents.core.feature.handler.agent.AgentClosingContext
import ai.solromex.agents.core.feature.handler.agent.AgentCompletedContext
import ai.solromex.agents.core.feature.handler.agent.AgentExecutionFailedContext
import ai.solromex.agents.core.feature.handler.agent.AgentStartingContext
import ai.solromex.agents.core.feature.handler.llm.LLMCallCompletedContext
import ai.solromex.agents.core.feature.handler.llm.LLMCallStartingContext
import ai.solromex.agents.core.feature.handler.node.NodeExecutionCompletedContext
import ai.solromex.agents.core.feature.handler.node.NodeExecutionFailedContext
import ai.solromex.agents.core.feature.handler.node.NodeExecutionStartingContext
import ai.solromex.agents.core.feature.handler.strategy.StrategyCompletedContext
import ai.solromex.agents.core.feature.handler.strategy.StrategyStartingContext
import ai.solromex.agents.core.feature.handler.streaming.LLMStreamingCompletedContext
import ai.solromex.agents.core.feature.handler.streaming.LLMStreamingFailedContext
import ai.solromex.agents.core.feature.handler.streaming.LLMStreamingFrameReceivedContext
import ai.solromex.agents.core.feature.handler.streaming.LLMStreamingStartingContext
import ai.solromex.agents.core.feature.handler.tool.ToolCallCompletedContext
import ai.solromex.agents.core.feature.handler.tool.ToolCallFailedContext
import ai.solromex.agents.core.feature.handler.tool.ToolCallStartingContext
import ai.solromex.agents.core.feature.handler.tool.ToolValidationFailedContext

/**
 * The handlers of the [EventHandler] feature. Each on function adds a handler for its event; the
 * handlers of one event run in the order they were added, after the default, which does nothing.
 */
public class EventHandlerConfig : FeatureConfig() {
    /**
     * Each field starts from its own default closure object. Only the on functions below assign
     * it, and each assignment wraps the current value, so nothing is ever removed.
     */
    private var _onAgentStarting: suspend (AgentStartingContext<EventHandler>) -> Unit = EventHandlerConfig_onAgentStartingClosure()
    private var _onAgentCompleted: suspend (AgentCompletedContext) -> Unit = EventHandlerConfig_onAgentCompletedClosure()
    private var _onAgentExecutionFailed: suspend (AgentExecutionFailedContext) -> Unit = EventHandlerConfig_onAgentExecutionFailedClosure()
    private var _onAgentClosing: suspend (AgentClosingContext) -> Unit = EventHandlerConfig_onAgentClosingClosure()
    /**
     * Strategy contexts are typed with EventHandler, which matches the type the interceptor passes
     * in.
     */
    private var _onStrategyStarting: suspend (StrategyStartingContext<EventHandler>) -> Unit = EventHandlerConfig_onStrategyStartingClosure()
    private var _onStrategyCompleted: suspend (StrategyCompletedContext<EventHandler>) -> Unit = EventHandlerConfig_onStrategyCompletedClosure()
    /**
     * EventHandler registers interceptors for the three node fields only on graph pipelines.
     */
    private var _onNodeExecutionStarting: suspend (NodeExecutionStartingContext) -> Unit = EventHandlerConfig_onNodeExecutionStartingClosure()
    private var _onNodeExecutionCompleted: suspend (NodeExecutionCompletedContext) -> Unit = EventHandlerConfig_onNodeExecutionCompletedClosure()
    private var _onNodeExecutionFailed: suspend (NodeExecutionFailedContext) -> Unit = EventHandlerConfig_onNodeExecutionFailedClosure()
    /**
     * These LLM call fields and the streaming fields below are chained with inline lambdas, so
     * their run order can be read directly from this file.
     */
    private var _onLLMCallStarting: suspend (LLMCallStartingContext) -> Unit = EventHandlerConfig_onLLMCallStartingClosure()
    private var _onLLMCallCompleted: suspend (LLMCallCompletedContext) -> Unit = EventHandlerConfig_onLLMCallCompletedClosure()
    private var _onLLMStreamingStarting: suspend (LLMStreamingStartingContext) -> Unit = EventHandlerConfig_onLLMStreamingStartingClosure()
    private var _onLLMStreamingFrameReceived: suspend (LLMStreamingFrameReceivedContext) -> Unit = EventHandlerConfig_onLLMStreamingFrameReceivedClosure()
    private var _onLLMStreamingFailed: suspend (LLMStreamingFailedContext) -> Unit = EventHandlerConfig_onLLMStreamingFailedClosure()
    private var _onLLMStreamingCompleted: suspend (LLMStreamingCompletedContext) -> Unit = EventHandlerConfig_onLLMStreamingCompletedClosure()
    private var _onToolCallStarting: suspend (ToolCallStartingContext) -> Unit = EventHandlerConfig_onToolCallStartingClosure()
    private var _onToolValidationFailed: suspend (ToolValidationFailedContext) -> Unit = EventHandlerConfig_onToolValidationFailedClosure()
    private var _onToolCallFailed: suspend (ToolCallFailedContext) -> Unit = EventHandlerConfig_onToolCallFailedClosure()
    private var _onToolCallCompleted: suspend (ToolCallCompletedContext) -> Unit = EventHandlerConfig_onToolCallCompletedClosure()

    /** Adds [handler] for the agent starting event. */
    public fun onAgentStarting(handler: suspend (AgentStartingContext<*>) -> Unit) {
        // The parameter accepts an AgentStartingContext with any type argument, so it can take the
        // EventHandler-typed context that the field is called with. The previous handler and the
        // new one are wrapped in a closure object.
        _onAgentStarting = EventHandlerConfigOnAgentStartingClosure(_onAgentStarting, handler)
    }

    /** Adds [handler] for the agent completed event. */
    public fun onAgentCompleted(handler: suspend (AgentCompletedContext) -> Unit) {
        // Wraps the current chain and the new handler in a closure object that replaces the field.
        _onAgentCompleted = EventHandlerConfigOnAgentCompletedClosure(_onAgentCompleted, handler)
    }

    /** Adds [handler] for the agent execution failed event. */
    public fun onAgentExecutionFailed(handler: suspend (AgentExecutionFailedContext) -> Unit) {
        _onAgentExecutionFailed = EventHandlerConfigOnAgentExecutionFailedClosure(_onAgentExecutionFailed, handler)
    }

    /** Adds [handler] for the agent closing event. */
    public fun onAgentClosing(handler: suspend (AgentClosingContext) -> Unit) {
        _onAgentClosing = EventHandlerConfigOnAgentClosingClosure(_onAgentClosing, handler)
    }

    /** Adds [handler] for the strategy starting event. */
    public fun onStrategyStarting(handler: suspend (StrategyStartingContext<EventHandler>) -> Unit) {
        _onStrategyStarting = EventHandlerConfigOnStrategyStartingClosure(_onStrategyStarting, handler)
    }

    /** Adds [handler] for the strategy completed event. */
    public fun onStrategyCompleted(handler: suspend (StrategyCompletedContext<EventHandler>) -> Unit) {
        _onStrategyCompleted = EventHandlerConfigOnStrategyCompletedClosure(_onStrategyCompleted, handler)
    }

    /** Adds [handler] for the node execution starting event. */
    public fun onNodeExecutionStarting(handler: suspend (NodeExecutionStartingContext) -> Unit) {
        _onNodeExecutionStarting = EventHandlerConfigOnNodeExecutionStartingClosure(_onNodeExecutionStarting, handler)
    }

    /** Adds [handler] for the node execution completed event. */
    public fun onNodeExecutionCompleted(handler: suspend (NodeExecutionCompletedContext) -> Unit) {
        // Captures the current handler as original before reassigning, so the new lambda calls the
        // old chain and not itself. After adding h1 and then h2, a node completion runs the
        // default handler, then h1, then h2.
        _onNodeExecutionCompleted = _onNodeExecutionCompleted.let { original -> { original(it); handler(it) } }
    }

    /** Adds [handler] for the node execution failed event. */
    public fun onNodeExecutionFailed(handler: suspend (NodeExecutionFailedContext) -> Unit) {
        // Chained through a closure object, unlike the completed event above, which uses an inline
        // lambda.
        _onNodeExecutionFailed = EventHandlerConfigOnNodeExecutionFailedClosure(_onNodeExecutionFailed, handler)
    }

    /** Adds [handler] for the LLM call starting event. */
    public fun onLLMCallStarting(handler: suspend (LLMCallStartingContext) -> Unit) {
        // If a handler in the chain throws, the exception propagates and the handlers added after
        // it do not run for that event.
        _onLLMCallStarting = _onLLMCallStarting.let { original -> { original(it); handler(it) } }
    }

    /** Adds [handler] for the LLM call completed event. */
    public fun onLLMCallCompleted(handler: suspend (LLMCallCompletedContext) -> Unit) {
        // Uses the same inline chaining, so handlers run in the order they were added.
        _onLLMCallCompleted = _onLLMCallCompleted.let { original -> { original(it); handler(it) } }
    }

    /** Adds [handler] for the LLM streaming starting event. */
    public fun onLLMStreamingStarting(handler: suspend (LLMStreamingStartingContext) -> Unit) {
        _onLLMStreamingStarting = _onLLMStreamingStarting.let { original -> { original(it); handler(it) } }
    }

    /** Adds [handler] for the LLM streaming frame received event. */
    public fun onLLMStreamingFrameReceived(handler: suspend (LLMStreamingFrameReceivedContext) -> Unit) {
        // The whole chain runs on every frame event that the pipeline raises, so each added
        // handler adds work per frame.
        _onLLMStreamingFrameReceived = _onLLMStreamingFrameReceived.let { original -> { original(it); handler(it) } }
    }

    /** Adds [handler] for the LLM streaming failed event. */
    public fun onLLMStreamingFailed(handler: suspend (LLMStreamingFailedContext) -> Unit) {
        // Same chaining; a handler added here sees the failure context after all earlier handlers
        // have run.
        _onLLMStreamingFailed = _onLLMStreamingFailed.let { original -> { original(it); handler(it) } }
    }

    /** Adds [handler] for the LLM streaming completed event. */
    public fun onLLMStreamingCompleted(handler: suspend (LLMStreamingCompletedContext) -> Unit) {
        _onLLMStreamingCompleted = _onLLMStreamingCompleted.let { original -> { original(it); handler(it) } }
    }

    /** Adds [handler] for the tool call starting event. */
    public fun onToolCallStarting(handler: suspend (ToolCallStartingContext) -> Unit) {
        // Built from the previous chain and the new handler as a closure object instead of an
        // inline lambda.
        _onToolCallStarting = EventHandlerConfigOnToolCallStartingClosure(_onToolCallStarting, handler)
    }

    /** Adds [handler] for the tool validation failed event. */
    public fun onToolValidationFailed(handler: suspend (ToolValidationFailedContext) -> Unit) {
        // Inline chaining, so handlers run in the order they were added.
        _onToolValidationFailed = _onToolValidationFailed.let { original -> { original(it); handler(it) } }
    }

    /** Adds [handler] for the tool call failed event. */
    public fun onToolCallFailed(handler: suspend (ToolCallFailedContext) -> Unit) {
        // Replaces the field with a closure object built from the previous chain and the new
        // handler.
        _onToolCallFailed = EventHandlerConfigOnToolCallFailedClosure(_onToolCallFailed, handler)
    }

    /** Adds [handler] for the tool call completed event. */
    public fun onToolCallCompleted(handler: suspend (ToolCallCompletedContext) -> Unit) {
        // PlanningMicroAgent adds its plan recorder through this function after the caller's
        // handlers.
        _onToolCallCompleted = EventHandlerConfigOnToolCallCompletedClosure(_onToolCallCompleted, handler)
    }

    /**
     * Called by the agent-starting interceptor. It runs the chain as it stands at that moment.
     */
    internal suspend fun invokeOnAgentStarting(eventContext: AgentStartingContext<EventHandler>) {
        _onAgentStarting(eventContext)
    }

    internal suspend fun invokeOnAgentCompleted(eventContext: AgentCompletedContext) {
        _onAgentCompleted(eventContext)
    }

    internal suspend fun invokeOnAgentExecutionFailed(eventContext: AgentExecutionFailedContext) {
        _onAgentExecutionFailed(eventContext)
    }

    internal suspend fun invokeOnAgentClosing(eventContext: AgentClosingContext) {
        _onAgentClosing(eventContext)
    }

    /**
     * Receives the strategy context typed with EventHandler from the interceptor and runs the
     * strategy-starting chain.
     */
    internal suspend fun invokeOnStrategyStarting(eventContext: StrategyStartingContext<EventHandler>) {
        _onStrategyStarting(eventContext)
    }

    internal suspend fun invokeOnStrategyCompleted(eventContext: StrategyCompletedContext<EventHandler>) {
        _onStrategyCompleted(eventContext)
    }

    /**
     * Reached only through the node interceptors that EventHandler registers on graph pipelines.
     */
    internal suspend fun invokeOnNodeExecutionStarting(eventContext: NodeExecutionStartingContext) {
        _onNodeExecutionStarting(eventContext)
    }

    internal suspend fun invokeOnNodeExecutionCompleted(eventContext: NodeExecutionCompletedContext) {
        _onNodeExecutionCompleted(eventContext)
    }

    internal suspend fun invokeOnNodeExecutionFailed(eventContext: NodeExecutionFailedContext) {
        _onNodeExecutionFailed(eventContext)
    }

    /**
     * Runs the LLM-call-starting chain in the order the handlers were added, stopping at the first
     * handler that throws.
     */
    internal suspend fun invokeOnLLMCallStarting(eventContext: LLMCallStartingContext) {
        _onLLMCallStarting(eventContext)
    }

    internal suspend fun invokeOnLLMCallCompleted(eventContext: LLMCallCompletedContext) {
        _onLLMCallCompleted(eventContext)
    }

    internal suspend fun invokeOnLLMStreamingStarting(eventContext: LLMStreamingStartingContext) {
        _onLLMStreamingStarting(eventContext)
    }

    /**
     * Called once for each frame event the pipeline raises.
     */
    internal suspend fun invokeOnLLMStreamingFrameReceived(eventContext: LLMStreamingFrameReceivedContext) {
        _onLLMStreamingFrameReceived(eventContext)
    }

    internal suspend fun invokeOnLLMStreamingFailed(eventContext: LLMStreamingFailedContext) {
        _onLLMStreamingFailed(eventContext)
    }

    internal suspend fun invokeOnLLMStreamingCompleted(eventContext: LLMStreamingCompletedContext) {
        _onLLMStreamingCompleted(eventContext)
    }

    /**
     * Runs the current tool-call-starting chain with the given context.
     */
    internal suspend fun invokeOnToolCallStarting(eventContext: ToolCallStartingContext) {
        _onToolCallStarting(eventContext)
    }

    internal suspend fun invokeOnToolValidationFailed(eventContext: ToolValidationFailedContext) {
        _onToolValidationFailed(eventContext)
    }

    internal suspend fun invokeOnToolCallFailed(eventContext: ToolCallFailedContext) {
        _onToolCallFailed(eventContext)
    }

    /**
     * Runs the tool-call-completed chain, which includes any handler added through
     * onToolCallCompleted, such as the PlanningMicroAgent plan recorder.
     */
    internal suspend fun invokeOnToolCallCompleted(eventContext: ToolCallCompletedContext) {
        _onToolCallCompleted(eventContext)
    }
}
