/*
 * Holds one CatBoost regression output as a raw logit plus its sigmoid value, and toString renders
 * both as a JSON object.
 */
package com.jetbrains.ml.tools.model.catboost.prediction

import com.jetbrains.ml.tools.model.Logit
import com.jetbrains.ml.tools.model.Probability
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

data class CatBoostRegressionResult(
    override val logit: Double,
    override val probability: Double,
) : Logit, Probability {
    companion object {
        /**
         * Only this factory derives the probability from the logit; the primary constructor takes
         * any pair unchecked.
         */
        fun fromLogit(logit: Double): CatBoostRegressionResult {
            return CatBoostRegressionResult(
                logit,
                sigmoid(logit),
            )
        }
    }

    override fun toString(): String {
        val jsonValue = JsonObject(mapOf("logit" to JsonPrimitive(logit), "proba" to JsonPrimitive(probability)))
        return Json.encodeToString(jsonValue)
    }
}
