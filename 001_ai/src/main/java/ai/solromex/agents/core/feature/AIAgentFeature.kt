package ai.solromex.agents.core.feature

import ai.solromex.agents.core.agent.entity.AIAgentStorageKey
import ai.solromex.agents.core.feature.config.FeatureConfig
import ai.solromex.agents.core.feature.pipeline.AIAgentFunctionalPipeline
import ai.solromex.agents.core.feature.pipeline.AIAgentGraphPipeline

/**
 * A feature an agent can be given: it is known by [key] and configured by a [TConfig] from
 * [createInitialConfig]; installing it gives the [TFeature] that handles the agent's events.
 */
public interface AIAgentFeature<TConfig : FeatureConfig, TFeature : Any> {
    /**
     * The installed feature is kept under this key. T matches what install returns.
     */
    public val key: AIAgentStorageKey<TFeature>

    /**
     * Gives a new config, which is filled in and then passed to install.
     */
    public fun createInitialConfig(): TConfig
}

/**
 * A feature of agents that run a strategy graph.
 */
public interface AIAgentGraphFeature<TConfig : FeatureConfig, TFeature : Any> : AIAgentFeature<TConfig, TFeature> {
    /** Registers the feature's handlers with [pipeline] and returns the feature. */
    public fun install(config: TConfig, pipeline: AIAgentGraphPipeline): TFeature
}

/**
 * A feature of functional agents.
 */
public interface AIAgentFunctionalFeature<TConfig : FeatureConfig, TFeature : Any> : AIAgentFeature<TConfig, TFeature> {
    /** Registers the feature's handlers with [pipeline] and returns the feature. */
    public fun install(config: TConfig, pipeline: AIAgentFunctionalPipeline): TFeature
}
