/*
 * Callbacks for loading a pipeline: one assembles it from the component futures once they have all
 * completed, and one turns the outcome of a load into the pipeline, or null when it failed.
 */
package com.jetbrains.ml.tools.model.pipeline

import com.jetbrains.ml.api.feature.preprocessor.FeaturePreprocessor
import com.jetbrains.ml.tools.model.MLModel
import java.util.concurrent.CompletableFuture

// Gives the loaded pipeline, or null when loading failed
internal object ModelPipelineLoaderLoadBlockingOrNullClosure :
  (ModelPipeline<MLModel<Any>, Any>?, Throwable?) -> ModelPipeline<MLModel<Any>, Any>? {
  /**
   * Matches the (result, error) shape of a completion handler; any error is dropped, and the
   * caller only sees null.
   */
  override fun invoke(pipeline: ModelPipeline<MLModel<Any>, Any>?, error: Throwable?): ModelPipeline<MLModel<Any>, Any>? =
    if (error == null) pipeline else null
}

internal val ModelPipelineLoaderLoadBlockingOrNullClosure2 = ModelPipelineLoaderLoadBlockingOrNullClosure

// Assembles the pipeline once all its component futures have completed
internal class ModelPipelineLoaderLoadClosure2x2(
  private val preprocessor: CompletableFuture<out FeaturePreprocessor>?,
  private val model: CompletableFuture<out MLModel<Any>>,
  private val info: CompletableFuture<out Map<String, Any?>>,
) : (Void?) -> ModelPipeline<MLModel<Any>, Any> {
  /**
   * Meant to run after all three futures have completed, so each join returns at once; a null
   * preprocessor future gives a pipeline without a preprocessor.
   */
  override fun invoke(it: Void?): ModelPipeline<MLModel<Any>, Any> = ModelPipeline(model.join(), preprocessor?.join(), info.join())
}
