package com.jetbrains.ml.api.feature

/**
 * Something that gives features: it declares which ones.
 */
interface FeatureDeclarator {
    /**
     * selectFeatureList rejects any provided feature that none of these signatures admits, so
     * every feature a declarator gives must be declared here.
     */
    val featureDeclarations: List<FeatureDeclaration<*>>

    /** True when some declared feature is in [requiredOutput]. */
    fun couldContainAcceptedFeatures(requiredOutput: FeatureSet): Boolean =
        featureDeclarations.any { it.signature in requiredOutput }

    fun getFeatureComputationPolicy(): FeatureComputationPolicy
}

/**
 * How a declarator computes features: whether its results are worth caching, and whether it
 * computes only the requested features.
 */
data class FeatureComputationPolicy(val cachingRecommended: Boolean, val outputOnlyRequested: Boolean)
