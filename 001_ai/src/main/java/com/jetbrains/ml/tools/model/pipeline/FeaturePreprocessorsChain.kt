/*
 * Runs a sequence of preprocessors as one. Required inputs are deduced backwards from the final
 * required output, so each step learns which set the step after it needs. Features then flow
 * forwards through the steps in order, each step's result feeding the next.
 */
package com.jetbrains.ml.tools.model.pipeline

import com.jetbrains.ml.api.feature.Feature
import com.jetbrains.ml.api.feature.FeatureSet
import com.jetbrains.ml.api.feature.preprocessor.FeaturePreprocessor

/**
 * An intermediate preprocessor representing the chained (in-turn) run of [first] followed by [others]
 */
class FeaturePreprocessorsChain(val first: FeaturePreprocessor, val others: List<FeaturePreprocessor>) : FeaturePreprocessor() {
  /**
   * Walks the steps from last to first. Each step's needs become the required output of the step
   * before it. For steps A, B, C this computes A.deduce(B.deduce(C.deduce(requiredOutput))).
   */
  override fun deduceRequiredInput(requiredOutput: FeatureSet): FeatureSet {
    var lastRequiredInput = requiredOutput
    for (other in others.reversed()) {
      lastRequiredInput = other.deduceRequiredInput(lastRequiredInput)
    }
    return first.deduceRequiredInput(lastRequiredInput)
  }

  /**
   * Each step is paired with the set its successor needs, and the last step is paired with
   * requiredOutput itself.
   */
  override fun preprocessFeatures(
    features: Collection<Feature>,
    requiredOutput: FeatureSet,
  ): Collection<Feature> =
    (listOf(first) + others).zip(requiredOutputs(requiredOutput)).fold(features) { features, (preprocessor, requiredOutput) ->
      preprocessor.preprocessFeatures(features, requiredOutput)
    } as List<Feature>

  override fun preprocessFeaturesBatch(
    contextFeatures: Collection<Feature>,
    itemFeatures: List<Collection<Feature>>,
    requiredOutput: FeatureSet,
  ): Pair<Collection<Feature>, List<Collection<Feature>>> =
    (listOf(first) + others).zip(requiredOutputs(requiredOutput)).fold(contextFeatures to itemFeatures) { (contextFeatures, itemFeatures), (preprocessor, requiredOutput) ->
      preprocessor.preprocessFeaturesBatch(contextFeatures, itemFeatures, requiredOutput)
    }

  /**
   * For steps A, B, C this builds [out, inC, inB] and reverses it to [inB, inC, out], one entry
   * per step. With no others the list is just [requiredOutput].
   */
  private fun requiredOutputs(requiredOutput: FeatureSet): List<FeatureSet> =
    mutableListOf(requiredOutput).also { requiredInputs ->
      others.reversed().forEach { it ->
        requiredInputs += it.deduceRequiredInput(requiredInputs.last())
      }
    }.reversed()
}
