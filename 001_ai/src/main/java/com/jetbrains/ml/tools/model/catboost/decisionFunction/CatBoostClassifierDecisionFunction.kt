/*
 * Wraps a CatBoost model as a classifier whose class names are read once, at construction, from
 * JSON stored in the model's metadata. Single and batch predictions pass numerical, categorical,
 * text and embedding features to the model. They then turn its raw output into per-class
 * probabilities using those names.
 */
package com.jetbrains.ml.tools.model.catboost.decisionFunction

import ai.catboost.CatBoostModel
import com.jetbrains.ml.tools.model.catboost.prediction.CatBoostClassesProbabilities
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

class CatBoostClassifierDecisionFunction(private val model: CatBoostModel) : ClassifierDecisionFunction {
  /**
   * getValue throws NoSuchElementException if the metadata has no class_params entry or that JSON
   * has no class_names key.
   */
  override val predictedClasses: List<String> =
    Json.decodeFromString<JsonObject>(model.metadata.getValue("class_params"))
      .getValue("class_names").jsonArray.map { it.jsonPrimitive.content }

  /**
   * single() throws unless converting the model's output for one row gives exactly one result.
   */
  override fun predict(row: CatBoostRow): CatBoostClassesProbabilities = CatBoostClassesProbabilities.fromCatBoostPredictions(
    predictedClasses, checkNotNull(model.predict(
      row.numerical,
      row.categorical,
      row.text,
      row.embeddings,
    ))
  ).single()

  override fun predictBatch(rows: CatBoostRows): List<CatBoostClassesProbabilities> =
    CatBoostClassesProbabilities.fromCatBoostPredictions(
      predictedClasses,
      checkNotNull(model.predict(
        rows.numerical,
        rows.categorical,
        rows.text,
        rows.embeddings,
      ))
    )

}
