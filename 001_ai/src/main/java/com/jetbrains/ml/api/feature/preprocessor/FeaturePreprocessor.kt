package com.jetbrains.ml.api.feature.preprocessor

import com.jetbrains.ml.api.feature.Feature
import com.jetbrains.ml.api.feature.FeatureSet

/**
 * Turns features into other features, such as the ones a model takes as input.
 */
abstract class FeaturePreprocessor {
    /** The features this preprocessor needs to give [requiredOutput]. */
    abstract fun deduceRequiredInput(requiredOutput: FeatureSet): FeatureSet

    /**
     * Works on the features of one object; preprocessFeaturesBatch does the same for a context and
     * many items in one call.
     */
    abstract fun preprocessFeatures(features: Collection<Feature>, requiredOutput: FeatureSet): Collection<Feature>

    /** Preprocesses the context features and the features of each item. */
    abstract fun preprocessFeaturesBatch(
        contextFeatures: Collection<Feature>,
        itemFeatures: List<Collection<Feature>>,
        requiredOutput: FeatureSet,
    ): Pair<Collection<Feature>, List<Collection<Feature>>>
}
