package com.jetbrains.ml.api.feature

/**
 * An object, which acquires features from a given type.
 */
abstract class FeatureProvider<T : Any> : FeatureDeclarator {
    /**
     * Provides the features of [instance] that [filter] asks for.
     */
    fun provideFeatures(instance: T, filter: FeatureSet = FeatureSet.ALL): List<Feature> =
        selectFeatureList(this, computeFeatures(instance, filter), filter)

    /**
     * Computes the features of [instance]; [filter] may be used to skip features nobody asks for.
     */
    protected abstract fun computeFeatures(instance: T, filter: FeatureSet): List<Feature>

    companion object {
        /**
         * Builds a list of features where each value is computed only if [filter] asks for its declaration.
         */
        fun buildLazyFeaturesList(filter: FeatureSet, build: LazyFeaturesListBuilder.() -> Unit): List<Feature> =
            LazyFeaturesListBuilder(filter).apply(build).features
    }

    class LazyFeaturesListBuilder(private val filter: FeatureSet) {
        /**
         * Kept in add order. Repeated names are not checked here; provideFeatures passes the list
         * through selectFeatureList, which rejects them.
         */
        internal val features = mutableListOf<Feature>()

        /** Adds the feature of [declaration], calling [value] only when the filter asks for it. */
        fun <V> add(declaration: FeatureDeclaration<V>, value: () -> V) {
            // The value lambda runs only for signatures the filter asks for, so skipped values
            // cost nothing; with FeatureSet.ALL every value is computed.
            if (declaration.signature in filter) features += declaration.with(value())
        }
    }
}
