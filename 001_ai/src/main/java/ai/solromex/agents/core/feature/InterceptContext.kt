package ai.solromex.agents.core.feature

/**
 * A utility class for configuring event intercept handlers in an agent feature, enabling
 * customized actions to be performed in response to specific agent lifecycle events.
 *
 * @param TFeature The type associated with this intercept context.
 */
public data class InterceptContext<TFeature : Any>(
    public val feature: AIAgentFeature<*, TFeature>,
    public val featureImpl: TFeature
)
