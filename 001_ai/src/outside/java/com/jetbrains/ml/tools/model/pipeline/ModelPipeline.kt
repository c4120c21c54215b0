package com.jetbrains.ml.tools.model.pipeline

import com.jetbrains.ml.api.feature.FeatureDeclaration
import com.jetbrains.ml.tools.model.catboost.prediction.CatBoostRegressionResult
import java.nio.file.Paths

/**
 * Loads a pipeline archive from a fixed local path and prints batch predictions for four sample
 * items with no context features.
 */
fun main() {
  val path = Paths.get("/Users/jdoe/PycharmProjects/ml-logs-pipeline/common/ml_logs_pipeline/common/mlapi/test-pipeline.zip")
  val pipeline = ModelPipelineLoader.loadBlocking(path).predicting<CatBoostRegressionResult>()

  // Nullable, so items may pass null for foo.
  val foo = FeatureDeclaration.boolean("foo").nullable()
  val bar = FeatureDeclaration.int("bar")

  println(
    "prediction: ${
      pipeline.predictBatch(
        emptyList(), listOf(
        listOf(foo.with(null), bar.with(1)),
        listOf(foo.with(true), bar.with(2)),
        listOf(foo.with(false), bar.with(2)),
        listOf(foo.with(null), bar.with(3)),
      )
      )
    }"
  )
}
