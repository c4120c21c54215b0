/*
 * Base for a preprocessor that rewrites one input feature into features with the declared output
 * signatures and passes the others through. Subclasses supply output and transformFeature.
 * preprocessFeatures finds the matching input and transforms it. It then checks the result against
 * requiredOutput and output and appends the untouched features that requiredOutput selects. The
 * batch variant runs that same step on the context and on each item list, with one shared
 * requiredOutput.
 */
package com.jetbrains.ml.api.feature.preprocessor

import com.jetbrains.ml.api.feature.Feature
import com.jetbrains.ml.api.feature.FeatureSet
import com.jetbrains.ml.api.feature.FeatureSignature
import com.jetbrains.ml.api.feature.findFeatureMatching
import com.jetbrains.ml.api.feature.findFeaturesNotMatching
import com.jetbrains.ml.api.feature.isDeclaredBy

/**
 * Simplest implementation of a feature preprocessor
 * Simply transforms feature [inputFeature] feature into a new one with different content and/or signature
 */
abstract class FeatureTransformer(
  val inputFeature: FeatureSignature
) : FeaturePreprocessor() {

  /**
   * The output signatures after values in [inputFeature] are transformed via [transformFeature]
   */
  abstract val output: Collection<FeatureSignature>

  abstract fun transformFeature(feature: Feature, requiredOutput: FeatureSet): Collection<Feature>

  override fun deduceRequiredInput(requiredOutput: FeatureSet): FeatureSet = object : FeatureSet {
    override fun contains(signature: FeatureSignature): Boolean {
      // The input counts as required only for signatures covered by inputFeature, and only if
      // requiredOutput selects at least one of the output signatures.
      return inputFeature.isSupersetOf(signature) && requiredOutput.selectSignatures(output).isNotEmpty()
    }

    override fun selectMissingSignatures(provided: Collection<FeatureSignature>): Collection<FeatureSignature> {
      // Reports inputFeature as missing unless the provided signatures declare it.
      return if (inputFeature.isDeclaredBy(provided)) emptyList() else listOf(inputFeature)
    }
  }

  final override fun preprocessFeatures(
    features: Collection<Feature>,
    requiredOutput: FeatureSet
  ): Collection<Feature> {
    // When no feature matches inputFeature, this stays null and transformFeature is never called,
    // so only pass-through features are returned.
    val transformedFeature = findFeatureMatching(features, inputFeature)?.let { transformFeature(it, requiredOutput) }
    val otherFeatures = findFeaturesNotMatching(features, inputFeature)
    val extraFeatures = transformedFeature?.let { FeatureSet.selectOnlyNotFrom(it, requiredOutput) } ?: emptyList()
    // Transformed features must all be in requiredOutput, and the next check requires them to be
    // declared in output; either failure throws IllegalStateException.
    check(extraFeatures.isEmpty()) { "Preprocessor $this as produced features that are not required in the output: $extraFeatures" }
    val nonDeclared = transformedFeature?.filterNot { it.isDeclaredBy(output) } ?: emptyList()
    check(nonDeclared.isEmpty()) { "Preprocessor $this has produced features that were not declared in the output: $nonDeclared" }
    // Pass-through features are filtered by requiredOutput here, while transformed ones were
    // already restricted by the checks above.
    return (transformedFeature ?: emptyList()) +
           FeatureSet.selectOnlyFrom(otherFeatures, requiredOutput)
  }

  override fun preprocessFeaturesBatch(
    contextFeatures: Collection<Feature>,
    itemFeatures: List<Collection<Feature>>,
    requiredOutput: FeatureSet
  ): Pair<Collection<Feature>, List<Collection<Feature>>> =
    Pair(
      preprocessFeatures(
        contextFeatures,
        requiredOutput
      ),
      itemFeatures.map { preprocessFeatures(it, requiredOutput) })
}
