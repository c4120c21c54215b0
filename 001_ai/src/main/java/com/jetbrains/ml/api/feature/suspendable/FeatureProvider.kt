package com.jetbrains.ml.api.feature.suspendable

import com.jetbrains.ml.api.feature.Feature
import com.jetbrains.ml.api.feature.FeatureComputationPolicy
import com.jetbrains.ml.api.feature.FeatureDeclaration
import com.jetbrains.ml.api.feature.FeatureDeclarator
import com.jetbrains.ml.api.feature.FeatureSet
import com.jetbrains.ml.api.feature.InNamespaceUtil
import com.jetbrains.ml.api.feature.selectFeatureList

/**
 * An object, which suspendably acquires features from a given type.
 */
abstract class FeatureProvider<T : Any> : FeatureDeclarator {
    abstract override val featureDeclarations: List<FeatureDeclaration<*>>

    /**
     * Provides instance features.
     *
     * It also filters out features, that are not requested
     */
    suspend fun provideFeatures(instance: T, filter: FeatureSet = FeatureSet.ALL): Collection<Feature> {
        // May return more than the filter asks for; selectFeatureList drops the unrequested ones.
        val rawFeatures = computeFeatures(instance, filter)
        return selectFeatureList(this, rawFeatures, filter)
    }

    /**
     * Computation called by [provideFeatures] method.
     *
     * It does not require filtering, as it is automatically applied by [provideFeatures].
     *
     * @param instance an object from which [Feature]s must be evaluated
     * @param filter filter for features, that should be acquired. There is no constraint on filtering of provided features,
     * but it might be useful for optimization.
     */
    protected abstract suspend fun computeFeatures(instance: T, filter: FeatureSet): List<Feature>

    /**
     * Convenient way to create a [FeatureProvider] acquiring
     * the features of the receiver provider in namespace [namespace]
     */
    companion object {
        // The default separator here is '/', unlike the '_' default of InNamespace.
        fun <T : Any> FeatureProvider<T>.inNamespace(namespace: String, namespaceSeparator : Char = '/') : FeatureProvider<T> =
            object : InNamespace<T>(namespace, namespaceSeparator) {
                override val namespaceFeatureDeclarations: List<FeatureDeclaration<*>>
                    get() = this@inNamespace.featureDeclarations

                // Goes through provideFeatures, so the wrapped provider's own filtering still
                // applies to the local filter.
                override suspend fun computeNamespaceFeatures(instance: T, filter: FeatureSet): List<Feature> =
                    this@inNamespace.provideFeatures(instance, filter).toList()
            }
    }

    /**
     * Computation policy for [FeatureProvider]: caching is not recommended.
     */
    override fun getFeatureComputationPolicy(): FeatureComputationPolicy {
        return FeatureComputationPolicy(cachingRecommended = false, outputOnlyRequested = false)
    }

    /**
     * Namespace-aware implementation of feature providers.
     *
     * Its inner declarations and features are moved into the namespace [namespace],
     * allowing them to co-exist with other features of same type.
     *
     * @param namespace a global name of the namespace
     * @param namespaceSeparator within this provider, this char is used to separate local name of feature from the name of its namespace
     */
    abstract class InNamespace<T : Any>(
        namespace: String,
        namespaceSeparator: Char = '_'
    ) : FeatureProvider<T>(), InNamespaceUtil {
        override val namespace: String = namespace
        override val namespaceSeparator: Char = namespaceSeparator

        /**
         * Declarations of features, provided by this FeatureProvider:
         * the [namespaceFeatureDeclarations], moved into the namespace. Computed once, on first access.
         */
        final override val featureDeclarations: List<FeatureDeclaration<*>>
                by lazy { namespaceFeatureDeclarations.map { it.toGlobal() } }

        /**
         * The same as [featureDeclarations], but for features with local names, omitting the prefix gained from [namespace]
         */
        protected abstract val namespaceFeatureDeclarations: List<FeatureDeclaration<*>>

        /**
         * The same [computeFeatures], but for features with local names, omitting the prefix gained from [namespace]
         */
        protected abstract suspend fun computeNamespaceFeatures(instance: T, filter: FeatureSet): List<Feature>

        /**
         * requiredOutput uses namespaced names; it is converted to local names before the
         * local declarations are checked against it.
         */
        final override fun couldContainAcceptedFeatures(requiredOutput: FeatureSet): Boolean {
            return namespaceFeatureDeclarations.any { it.signature in requiredOutput.toLocal() }
        }

        /**
         * The incoming filter uses namespaced names, but computeNamespaceFeatures expects local
         * ones.
         */
        final override suspend fun computeFeatures(instance: T, filter: FeatureSet): List<Feature> {
            val set = filter.toLocal()
            // Results are moved back into the namespace so their names match featureDeclarations.
            // provideFeatures then filters them against the original namespaced filter.
            return computeNamespaceFeatures(instance, set).map { it.toGlobal() }
        }
    }
}
