package com.jetbrains.ml.tools.model.pipeline

import com.jetbrains.ml.api.feature.Feature
import com.jetbrains.ml.api.feature.FeatureDeclaration
import com.jetbrains.ml.api.feature.FeatureSet
import com.jetbrains.ml.api.feature.preprocessor.FeaturePreprocessor
import com.jetbrains.ml.tools.model.MLModel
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

/**
 * A loaded pipeline: the features go through [preprocessor] (when there is one), then [model] predicts.
 * [info] holds the pipeline's info component.
 */
class ModelPipeline<out M : MLModel<P>, out P>(
  val model: M,
  val preprocessor: FeaturePreprocessor?,
  val info: Map<String, Any?>,
) {
  /** The features the pipeline needs on input. */
  val inputFeatures: FeatureSet = preprocessor?.deduceRequiredInput(model.inputFeatures) ?: model.inputFeatures

  /** The prediction for one item from its [features]. */
  fun predict(features: Collection<Feature>): P = predictBatch(emptyList(), listOf(features)).single()

  /** One prediction per item, from the features of the item and the [contextFeatures] shared by all items. */
  fun predictBatch(contextFeatures: Collection<Feature>, itemFeatures: List<Collection<Feature>>): List<P> {
    val (context, items) = preprocessor?.preprocessFeaturesBatch(contextFeatures, itemFeatures, model.inputFeatures)
                           ?: (contextFeatures to itemFeatures)
    return model.predictBatch(context, items)
  }

  /** The same pipeline, typed for predictions of type [T]; the caller states what its model predicts. */
  @Suppress("UNCHECKED_CAST")
  fun <T> predicting(): ModelPipeline<MLModel<T>, T> = this as ModelPipeline<MLModel<T>, T>
}
