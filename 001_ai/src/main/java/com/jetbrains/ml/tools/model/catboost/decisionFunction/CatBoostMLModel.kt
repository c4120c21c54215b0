/*
 * Wraps a CatBoost model as an MLModel: the converter turns features into CatBoost rows by name,
 * and the decision function turns those rows into predictions.
 */
package com.jetbrains.ml.tools.model.catboost.decisionFunction

import ai.catboost.CatBoostModel
import com.jetbrains.ml.api.feature.Feature
import com.jetbrains.ml.api.feature.FeatureSet
import com.jetbrains.ml.tools.model.MLModel

/**
 * A CatBoost model taking features by their names and predicting through [decisionFunction].
 */
class CatBoostMLModel<P>(model: CatBoostModel, private val decisionFunction: DecisionFunction<P>) : MLModel<P> {
    /**
     * Built from the same model, so the feature order it compiles rows in matches what the model
     * expects.
     */
    private val converter = MLApi2CatBoostConverter(model)

    override val inputFeatures: FeatureSet = converter.requiredFeatures

    /**
     * Context and item features are compiled into one batch of rows, so the decision function
     * gives one prediction per item.
     */
    override fun predictBatch(contextFeatures: Collection<Feature>, itemFeatures: List<Collection<Feature>>): List<P> =
        decisionFunction.predictBatch(converter.compileRows(contextFeatures, itemFeatures))
}
