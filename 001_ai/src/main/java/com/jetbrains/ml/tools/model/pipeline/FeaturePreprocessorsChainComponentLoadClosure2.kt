/*
 * Builds a chain from preprocessor futures once they have completed, taking the first result as
 * the head and the rest, in list order, as the tail.
 */
package com.jetbrains.ml.tools.model.pipeline

import com.jetbrains.ml.api.feature.preprocessor.FeaturePreprocessor
import java.util.concurrent.CompletableFuture

// Assembles the chain once all preprocessor futures have completed
internal class FeaturePreprocessorsChainComponentLoadClosure2(private val jobs: List<CompletableFuture<out FeaturePreprocessor>>) : (Void?) -> FeaturePreprocessorsChain {
  override operator fun invoke(it: Void?): FeaturePreprocessorsChain {
    // join() rethrows a failed future, and first() throws on an empty list.
    val head: FeaturePreprocessor = jobs.first().join()
    val tail = jobs.drop(1).map { it.join() }
    return FeaturePreprocessorsChain(head, tail)
  }
}
