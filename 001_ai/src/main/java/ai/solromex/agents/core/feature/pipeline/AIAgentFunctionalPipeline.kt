/*
 * Adds a typed install step to the pipeline. It builds the feature's starting config and lets the
 * caller edit it, then has the feature build its implementation against this pipeline and
 * registers it under the feature's key.
 */
package ai.solromex.agents.core.feature.pipeline

import ai.solromex.agents.core.feature.AIAgentFunctionalFeature
import ai.solromex.agents.core.feature.config.FeatureConfig
import kotlinx.datetime.Clock

public class AIAgentFunctionalPipeline(clock: Clock = Clock.System) : AIAgentPipeline(clock) {

    public inline fun <TConfig : FeatureConfig, TFeature : Any> install(
        feature: AIAgentFunctionalFeature<TConfig, TFeature>,
        configure: TConfig.() -> Unit,
    ) {
        val config = feature.createInitialConfig()
        // The caller's block runs before feature.install, so the implementation is built from the
        // edited settings.
        configure(config)
        val featureConfig = config
        val featureImpl = feature.install(
            featureConfig,
            this@AIAgentFunctionalPipeline,
        )
        install(feature.key, featureConfig, featureImpl)
    }
}
