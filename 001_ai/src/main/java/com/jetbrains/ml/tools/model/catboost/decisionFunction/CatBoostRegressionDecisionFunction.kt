/*
 * Reads CatBoost's raw output as one logit per object and wraps each value in a regression result;
 * any other output width is rejected.
 */
package com.jetbrains.ml.tools.model.catboost.decisionFunction

import ai.catboost.CatBoostModel
import ai.catboost.CatBoostPredictions
import com.jetbrains.ml.tools.model.catboost.prediction.CatBoostRegressionResult

/**
 * Takes the single raw value CatBoost gives for an object as a logit.
 */
class CatBoostRegressionDecisionFunction(private val model: CatBoostModel) : DecisionFunction<CatBoostRegressionResult> {
    /**
     * single() throws unless the model returns exactly one object, so a one-row input gives one
     * result.
     */
    override fun predict(row: CatBoostRow): CatBoostRegressionResult =
        results(checkNotNull(model.predict(row.numerical, row.categorical, row.text, row.embeddings))).single()

    override fun predictBatch(rows: CatBoostRows): List<CatBoostRegressionResult> =
        results(checkNotNull(model.predict(rows.numerical, rows.categorical, rows.text, rows.embeddings)))

    private fun results(predictions: CatBoostPredictions): List<CatBoostRegressionResult> {
        // A multi-class or multi-target model gives more than one value per object and fails here
        // with an IllegalStateException.
        check(predictions.predictionDimension == 1) { "Expected one value per object, got ${predictions.predictionDimension}" }
        // Column 0 of each object is its only value; for example, three rows give objectCount 3
        // and results for get(0,0), get(1,0) and get(2,0).
        return (0 until predictions.objectCount).map { CatBoostRegressionResult.fromLogit(predictions.get(it, 0)) }
    }
}
