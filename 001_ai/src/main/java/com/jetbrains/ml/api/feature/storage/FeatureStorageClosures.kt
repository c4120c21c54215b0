package com.jetbrains.ml.api.feature.storage

import com.jetbrains.ml.api.feature.FeatureComputationPolicy
import com.jetbrains.ml.api.feature.FeatureDeclaration
import com.jetbrains.ml.api.feature.storage.caffeine.CaffeineCache

// The default cache of a FeatureStorage
internal object FeatureStorageClosure : () -> FeatureCache {
  /**
   * Each call builds a new CaffeineCache, so separate storages never share cached features.
   */
  override fun invoke(): FeatureCache = CaffeineCache()
}

// A storage holding features of the given declarations; it gives stored features, so caching them again is not needed
internal class FeatureStorageCompanionOfClosure(override val featureDeclarations: List<FeatureDeclaration<*>>) : FeatureStorage() {
  /**
   * Caching is not recommended because these features already come from a storage, and only the
   * requested ones are output.
   */
  override fun getFeatureComputationPolicy(): FeatureComputationPolicy =
    FeatureComputationPolicy(cachingRecommended = false, outputOnlyRequested = true)
}
