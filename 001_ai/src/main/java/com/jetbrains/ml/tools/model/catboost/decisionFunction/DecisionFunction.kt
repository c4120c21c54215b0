package com.jetbrains.ml.tools.model.catboost.decisionFunction

import ai.catboost.CatBoostModel
import com.jetbrains.ml.api.feature.FeatureSignature
import com.jetbrains.ml.api.feature.Feature
import com.jetbrains.ml.tools.model.ClassesProbabilities

/**
 * Turns the CatBoost input of one object, or of many, into predictions of type [P].
 */
interface DecisionFunction<out P> {
    fun predict(row: CatBoostRow): P
    fun predictBatch(rows: CatBoostRows): List<P>
}

/** A decision function that gives the probability of each of [predictedClasses]. */
interface ClassifierDecisionFunction : DecisionFunction<ClassesProbabilities> {
    val predictedClasses: List<String>
}

/** CatBoost input of one object: a value per model feature, grouped by feature kind. */
class CatBoostRow(
    val numerical: FloatArray,
    val categorical: Array<String?>,
    val text: Array<String?>,
    val embeddings: Array<FloatArray?>,
)

/** CatBoost input of many objects, one row per object. */
class CatBoostRows(
    val numerical: Array<FloatArray>,
    val categorical: Array<Array<String?>>,
    val text: Array<Array<String?>>,
    val embeddings: Array<Array<FloatArray?>>,
)

/**
 * The signature of the input feature for [feature] of the model, or null when the model does not use it.
 * Float features take numbers and booleans, so they admit any kind.
 */
internal fun toFeatureSignature(feature: CatBoostModel.Feature): FeatureSignature? {
    /**
     * Features the model does not use get no signature, so they are never asked for.
     */
    if (!feature.isUsedInModel) return null
    /**
     * Categorical and text features need strings, and every other feature gets a null type, which
     * admits any kind. None of the signatures is nullable, so Feature.Null is not admitted.
     */
    return when (feature) {
        is CatBoostModel.CatFeature, is CatBoostModel.TextFeature -> FeatureSignature(feature.name, Feature.String::class, false)
        else -> FeatureSignature(feature.name, null, false)
    }
}
