/*
 * Loads a CatBoost model from a component directory and pairs it with a decision function built
 * from that same model. Components picks one of the two instances by the name in the directory's
 * metadata and calls load. Loading runs on the given executor, so any read or parse error
 * completes the returned future exceptionally instead of being thrown to the caller.
 */
package com.jetbrains.ml.tools.model.pipeline

import ai.catboost.CatBoostModel
import com.jetbrains.ml.tools.model.MLModel
import com.jetbrains.ml.tools.model.catboost.decisionFunction.CatBoostClassifierDecisionFunction
import com.jetbrains.ml.tools.model.catboost.decisionFunction.CatBoostMLModel
import com.jetbrains.ml.tools.model.catboost.decisionFunction.CatBoostRegressionDecisionFunction
import com.jetbrains.ml.tools.model.catboost.decisionFunction.DecisionFunction
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutorService
import kotlinx.serialization.json.JsonObject

/**
 * A CatBoost model read from `model.cbm` (CatBoost binary format) or else `model.json` (CatBoost JSON format).
 */
class CatBoostComponent(
  override val name: String,
  private val decisionFunction: (CatBoostModel) -> DecisionFunction<Any>,
) : ModelPipelineComponent<MLModel<Any>>() {
  /**
   * Only format version "0" is accepted; Components checks this before calling load.
   */
  override fun isVersionSupported(version: String): Boolean = version == "0"

  override fun load(
    executor: ExecutorService,
    metadata: JsonObject,
    componentDirectory: VFSNode.Directory,
  ): CompletableFuture<out MLModel<Any>> = CompletableFuture.supplyAsync({
    // The binary file wins when both files are present; the JSON file is read only when no file
    // named model.cbm exists.
    val binary = componentDirectory["model.cbm"]
    val model = if (binary is VFSNode.File) CatBoostModel.loadModel(binary.content, "cbm")
                else CatBoostModel.loadModel(componentDirectory.getFile("model.json").content, "json")
    // The decision function gets the loaded model, so it can read things such as its outputs or
    // class names.
    CatBoostMLModel(model, decisionFunction(model))
  }, executor)

  /**
   * Their names are the values a metadata.json "name" must hold to select them.
   */
  companion object {
    /** Predicts a [com.jetbrains.ml.tools.model.catboost.prediction.CatBoostRegressionResult] from the model's single raw value. */
    val REGRESSOR = CatBoostComponent("catboost_regressor", ::CatBoostRegressionDecisionFunction)

    /** Predicts [com.jetbrains.ml.tools.model.catboost.prediction.CatBoostClassesProbabilities] over the model's class names. */
    val CLASSIFIER = CatBoostComponent("catboost_classifier", ::CatBoostClassifierDecisionFunction)
  }
}
