/*
 * Loads a preprocessor chain whose steps are the numbered subdirectories. Every step is loaded
 * through Components, so each may be of any preprocessor kind. The result completes once all step
 * futures have completed.
 */
package com.jetbrains.ml.tools.model.pipeline

import com.jetbrains.ml.api.feature.preprocessor.FeaturePreprocessor
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutorService
import kotlinx.serialization.json.JsonObject

/**
 * A [FeaturePreprocessorsChain] whose steps are the subdirectories `0`, `1`, ... in run order.
 */
object FeaturePreprocessorsChainComponent : ModelPipelineComponent<FeaturePreprocessor>() {
  override val name: String = "chain"

  override fun isVersionSupported(version: String): Boolean = version == "0"

  override fun load(
    executor: ExecutorService,
    metadata: JsonObject,
    componentDirectory: VFSNode.Directory,
  ): CompletableFuture<out FeaturePreprocessor> {
    // The sequence stops at the first missing index, so with directories "0", "1" and "3" only
    // steps 0 and 1 load; with no "0" the list is empty.
    val jobs = generateSequence(0) { it + 1 }
      .map { componentDirectory.getDirectoryOrNull(it.toString()) }
      .takeWhile { it != null }
      .map { Components.loadPreprocessor(executor, it!!) }
      .toList()
    // toList above has already started every step's load, so allOf only waits; the closure gets
    // jobs in index order.
    return CompletableFuture.allOf(*jobs.toTypedArray()).thenApply(FeaturePreprocessorsChainComponentLoadClosure2(jobs))
  }
}
