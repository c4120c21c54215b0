/*
 * Picks and loads the component for a pipeline directory. load reads the name and version from the
 * directory's metadata.json, finds the candidate with that name, checks that it supports the
 * version, and hands over the metadata and directory. Each public method differs only in its list
 * of candidates: models, preprocessors, or the info component alone.
 */
package com.jetbrains.ml.tools.model.pipeline

import com.jetbrains.ml.api.feature.preprocessor.FeaturePreprocessor
import com.jetbrains.ml.tools.model.MLModel
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutorService
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * The known components of each part of a pipeline; each directory is loaded by the component
 * its `metadata.json` names.
 */
object Components {
  /**
   * A model directory whose metadata names neither "catboost_regressor" nor "catboost_classifier"
   * fails in load.
   */
  private val models: List<ModelPipelineComponent<MLModel<Any>>> = listOf(CatBoostComponent.REGRESSOR, CatBoostComponent.CLASSIFIER)
  /**
   * The chain is the only preprocessor kind; its steps are loaded through loadPreprocessor again,
   * so a step may itself be a chain.
   */
  private val preprocessors: List<ModelPipelineComponent<FeaturePreprocessor>> = listOf(FeaturePreprocessorsChainComponent)

  fun loadModel(executor: ExecutorService, directory: VFSNode.Directory): CompletableFuture<out MLModel<Any>> =
    load(models, executor, directory)

  fun loadPreprocessor(executor: ExecutorService, directory: VFSNode.Directory): CompletableFuture<out FeaturePreprocessor> =
    load(preprocessors, executor, directory)

  fun loadInfo(executor: ExecutorService, directory: VFSNode.Directory): CompletableFuture<out Map<String, Any?>> =
    load(listOf(InfoComponent), executor, directory)

  private fun <T> load(
    known: List<ModelPipelineComponent<T>>,
    executor: ExecutorService,
    directory: VFSNode.Directory,
  ): CompletableFuture<out T> {
    // getValue throws NoSuchElementException when "name" or "version" is absent, before any
    // component is chosen.
    val metadata = directory.getFile("metadata.json").asJson.jsonObject
    val name = metadata.getValue("name").jsonPrimitive.content
    val version = metadata.getValue("version").jsonPrimitive.content
    // With metadata {"name":"chain","version":"0"} and the preprocessor list, this finds
    // FeaturePreprocessorsChainComponent.
    val component = known.find { it.name == name }
                    ?: throw ModelLoadingException("Unknown component '$name' in ${directory.name}, known: ${known.map { it.name }}", null)
    // These two checks throw directly from this call rather than through the returned future.
    if (!component.isVersionSupported(version)) throw ModelLoadingException("Component '$name' of version $version is not supported", null)
    return component.load(executor, metadata, directory)
  }
}
