/*
 * Turns one object's row of CatBoost raw predictions into per-class logits and probabilities keyed
 * by class name. The companion builds one instance per object in the batch, each reading its own
 * row by index. The constructor checks that the output width fits the class count, then fills both
 * maps once, and toString renders them as JSON.
 */
package com.jetbrains.ml.tools.model.catboost.prediction

import ai.catboost.CatBoostPredictions
import com.jetbrains.ml.tools.model.ClassesLogits
import com.jetbrains.ml.tools.model.ClassesProbabilities
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

class CatBoostClassesProbabilities(
    predictedClasses: List<String>,
    catBoostPrediction: CatBoostPredictions,
    objectI: Int,
) : ClassesProbabilities, ClassesLogits {
    companion object {
        fun fromCatBoostPredictions(predictedClasses: List<String>, catBoostPredictions: CatBoostPredictions): List<CatBoostClassesProbabilities> {
            return (0 until catBoostPredictions.objectCount).map { objectI ->
                CatBoostClassesProbabilities(predictedClasses, catBoostPredictions, objectI)
            }
        }
    }

    override val logits: Map<String, Double>
    override val probabilities: Map<String, Double>

    init {
        // Fewer than two classes throws IllegalStateException, as does a column count that doesn't
        // match.
        check(predictedClasses.size > 1)
        if (predictedClasses.size == 2) {
            check(catBoostPrediction.predictionDimension == 1) // binary classification mode
        }
        else {
            check(catBoostPrediction.predictionDimension == predictedClasses.size)
        }

        val (logitsValues, probasValues) = if (predictedClasses.size == 2) {
            // With two classes, the single raw column is the second class's logit; the first class
            // gets the complementary probability and a logit rebuilt from it.
            val logit2 = catBoostPrediction.get(objectI, 0)
            val proba2 = sigmoid(logit2)
            val proba1 = 1.0 - proba2
            val logit1 = logit(proba1)
            listOf(logit1, logit2) to listOf(proba1, proba2)
        }
        else {
            // Multiclass rows are used as logits as they stand, and softmax turns them into
            // probabilities.
            val logits = catBoostPrediction.copyObjectPredictions(objectI)
            logits.toList() to softmax(logits)
        }

        // zip pairs values by position, so predictedClasses must follow CatBoost's column order.
        this.logits = predictedClasses.zip(logitsValues).toMap()
        probabilities = predictedClasses.zip(probasValues).toMap()
    }

    override fun toString(): String {
        val probas = probabilities.mapValues { JsonPrimitive(it.value) }
        val logits = this.logits.mapValues { JsonPrimitive(it.value) }
        val jsonValue = JsonObject(mapOf("probas" to JsonObject(probas), "logits" to JsonObject(logits)))
        return Json.encodeToString(jsonValue)
    }
}
