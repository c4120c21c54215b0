package com.jetbrains.ml.api.feature.storage

import com.jetbrains.ml.api.feature.Feature
import com.jetbrains.ml.api.feature.FeatureSet

/**
 * Instances are used as lookup keys, so equal instances refer to the same stored features.
 */
public interface FeatureStorageView {
  /**
   * Get features for particular [instance].
   *
   * @see getFeatures for multiple instances at once.
   */
  public fun getFeatures(instance: Any = Unit,
                  requiredOutput: FeatureSet = FeatureSet.ALL): Collection<Feature>

  /**
   * Similar to [getFeatures] but for when you want
   * features of multiple instances at once.
   *
   * @param instances Collection of instances. It's important that
   * for your particular implementation of [FeatureStorageView], each
   * instance stands for a unique key.
   */
  public fun getFeatures(instances: Collection<Any>,
                  requiredOutput: FeatureSet = FeatureSet.ALL): Map<Any, Collection<Feature>>
}
