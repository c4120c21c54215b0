package com.jetbrains.ml.tools.model

import com.jetbrains.ml.api.feature.Feature
import com.jetbrains.ml.api.feature.FeatureSet

/**
 * A model giving a prediction of type [P] for each item from the item's features and the
 * features shared by all items (the context).
 */
interface MLModel<out P> {
    /** The features the model takes as input. */
    val inputFeatures: FeatureSet

    /** One prediction per item, in item order. */
    fun predictBatch(contextFeatures: Collection<Feature>, itemFeatures: List<Collection<Feature>>): List<P>
}
