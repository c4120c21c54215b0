package ai.solromex.agents.core.feature.config

/**
 * The settings of a feature, filled in when it is installed.
 */
public abstract class FeatureConfig
