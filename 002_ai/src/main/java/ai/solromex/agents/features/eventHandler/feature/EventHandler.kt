/*
 * Installs an event-handler feature on an agent pipeline by registering one interceptor per event.
 * Each interceptor passes the event context to the matching invoke function of the
 * EventHandlerConfig. A graph pipeline gets the common agent, strategy, LLM call, streaming and
 * tool events plus three node events. A functional pipeline gets only the common events. Each
 * install creates a new EventHandler and an InterceptContext that pairs it with this feature, and
 * every interceptor of that install is registered under that context.
 */
package ai.solromex.agents.features.eventHandler.feature

import ai.solromex.agents.core.agent.entity.AIAgentStorageKey
import ai.solromex.agents.core.feature.AIAgentFunctionalFeature
import ai.solromex.agents.core.feature.AIAgentGraphFeature
import ai.solromex.agents.core.feature.InterceptContext
import ai.solromex.agents.core.feature.pipeline.AIAgentFunctionalPipeline
import ai.solromex.agents.core.feature.pipeline.AIAgentGraphPipeline
import ai.solromex.agents.core.feature.pipeline.AIAgentPipeline

/**
 * A feature that passes the events of an agent to the handlers of its [EventHandlerConfig].
 */
public class EventHandler {
    /**
     * Installs the feature: registers its config's handlers with the agent's pipeline.
     */
    public companion object Feature :
        AIAgentGraphFeature<EventHandlerConfig, EventHandler>,
        AIAgentFunctionalFeature<EventHandlerConfig, EventHandler> {
        /**
         * Key under which the installed feature is stored for the agent. Two features must not
         * share this string.
         */
        override val key: AIAgentStorageKey<EventHandler> = AIAgentStorageKey("agents-features-event-handler")

        /**
         * Each config starts with only the default handlers. Handlers are added to it through the
         * on functions.
         */
        override fun createInitialConfig(): EventHandlerConfig = EventHandlerConfig()

        /**
         * For graph agents, the common interceptors are registered first and the node interceptors
         * after them, all under one intercept context.
         */
        override fun install(config: EventHandlerConfig, pipeline: AIAgentGraphPipeline): EventHandler {
            val handler = EventHandler()
            val interceptContext = InterceptContext(this, handler)
            registerCommonPipelineHandlers(config, pipeline, interceptContext)
            registerGraphPipelineHandlers(config, pipeline, interceptContext)
            return handler
        }

        /**
         * The node interceptors are not registered here, so node handlers in the config are not
         * reached through this install.
         */
        override fun install(config: EventHandlerConfig, pipeline: AIAgentFunctionalPipeline): EventHandler {
            val handler = EventHandler()
            registerCommonPipelineHandlers(config, pipeline, InterceptContext(this, handler))
            return handler
        }

        /**
         * Covers sixteen events. Each lambda calls the config's invoke function when the event
         * occurs, and that function reads the handler field at that moment. Handlers added to the
         * config after install therefore still run.
         */
        private fun registerCommonPipelineHandlers(
            config: EventHandlerConfig,
            pipeline: AIAgentPipeline,
            interceptContext: InterceptContext<EventHandler>,
        ) {
            pipeline.interceptAgentStarting(interceptContext) { config.invokeOnAgentStarting(it) }
            pipeline.interceptAgentCompleted(interceptContext) { config.invokeOnAgentCompleted(it) }
            pipeline.interceptAgentExecutionFailed(interceptContext) { config.invokeOnAgentExecutionFailed(it) }
            pipeline.interceptAgentClosing(interceptContext) { config.invokeOnAgentClosing(it) }
            pipeline.interceptStrategyStarting(interceptContext) { config.invokeOnStrategyStarting(it) }
            pipeline.interceptStrategyCompleted(interceptContext) { config.invokeOnStrategyCompleted(it) }
            pipeline.interceptLLMCallStarting(interceptContext) { config.invokeOnLLMCallStarting(it) }
            pipeline.interceptLLMCallCompleted(interceptContext) { config.invokeOnLLMCallCompleted(it) }
            pipeline.interceptLLMStreamingStarting(interceptContext) { config.invokeOnLLMStreamingStarting(it) }
            pipeline.interceptLLMStreamingFrameReceived(interceptContext) { config.invokeOnLLMStreamingFrameReceived(it) }
            pipeline.interceptLLMStreamingFailed(interceptContext) { config.invokeOnLLMStreamingFailed(it) }
            pipeline.interceptLLMStreamingCompleted(interceptContext) { config.invokeOnLLMStreamingCompleted(it) }
            pipeline.interceptToolCallStarting(interceptContext) { config.invokeOnToolCallStarting(it) }
            pipeline.interceptToolValidationFailed(interceptContext) { config.invokeOnToolValidationFailed(it) }
            pipeline.interceptToolCallFailed(interceptContext) { config.invokeOnToolCallFailed(it) }
            pipeline.interceptToolCallCompleted(interceptContext) { config.invokeOnToolCallCompleted(it) }
        }

        private fun registerGraphPipelineHandlers(
            config: EventHandlerConfig,
            pipeline: AIAgentGraphPipeline,
            interceptContext: InterceptContext<EventHandler>,
        ) {
            // Unlike the common events, these interceptors receive objects built from the config
            // instead of inline lambdas.
            pipeline.interceptNodeExecutionStarting(interceptContext, EventHandlerFeatureRegisterGraphPipelineHandlersClosure2(config))
            pipeline.interceptNodeExecutionCompleted(interceptContext, EventHandlerFeatureRegisterGraphPipelineHandlersClosure3(config))
            pipeline.interceptNodeExecutionFailed(interceptContext, EventHandlerFeatureRegisterGraphPipelineHandlersClosure4(config))
        }
    }
}
