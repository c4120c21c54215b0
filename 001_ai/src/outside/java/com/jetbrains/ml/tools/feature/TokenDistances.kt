/*
 * Computes distances between the two strings of a Pair, namely Hamming, Jaccard and Levenshtein.
 * The declarations are collected at initialization by the same reflective walk over the nested
 * Features object that the averaged-context provider uses. computeFeatures passes the first and
 * second string of the pair, in that order, to the matching distance function inside an addLazy
 * lambda.
 */
package com.jetbrains.ml.tools.feature

import com.jetbrains.ml.api.feature.Feature
import com.jetbrains.ml.api.feature.FeatureComputationPolicy
import com.jetbrains.ml.api.feature.FeatureDeclaration
import com.jetbrains.ml.api.feature.FeatureDeclarationsExtractor
import com.jetbrains.ml.api.feature.FeatureProvider
import com.jetbrains.ml.api.feature.FeatureSet
import kotlin.reflect.KClass
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.jvm.isAccessible

internal object TokenDistances : FeatureProvider<Pair<String, String>>() {
    override val featureComputationPolicy = FeatureComputationPolicy(
        includeTransitiveComputation = true,
        writeFeatureComputations = true
    )

    object Features {
        val HAMMING = FeatureDeclaration.double("hamming") { "Hamming distance between the two tokens" }
            .nullable()

        val JACCARD = FeatureDeclaration.double("jaccard") { "Jaccard distance between the two tokens" }

        // The declaration is int here, while the averaged provider declares a double for its
        // Levenshtein feature.
        val LEVENSHTEIN = FeatureDeclaration.int("levenshtein") { "Levenshtein distance between the two tokens" }
    }

    // Collects the declarations held by the properties of Features; each property must match exactly one extractor
    override val featureDeclarations: List<FeatureDeclaration<*>> = run {
        val extractors = listOf(
            FeatureDeclarationsExtractor.ofProperty,
            FeatureDeclarationsExtractor.ofIterable,
            FeatureDeclarationsExtractor.ofMapValues,
        )
        Features::class.declaredMemberProperties.flatMap { property ->
            property.isAccessible = true
            val propertyValue = property.call(Features)
            val returnTypeClassifier = property.returnType.classifier
            // A property whose type is not a class is skipped before any extractor is tried.
            if (returnTypeClassifier !is KClass<*>) return@flatMap emptyList<FeatureDeclaration<*>>()
            val extractedDeclarationsByExtractor = extractors.associateWith { it.extract(returnTypeClassifier, propertyValue) }
            val workedExtractors = extractedDeclarationsByExtractor.entries.filter { it.value != null }
            if (workedExtractors.isEmpty()) return@flatMap emptyList<FeatureDeclaration<*>>()
            // More than one matching extractor makes the property ambiguous and fails object
            // initialization, while no match simply drops the property.
            require(workedExtractors.size == 1) { "Ambiguous extraction of $property: $workedExtractors" }
            requireNotNull(workedExtractors.first().value)
        }
    }

    /**
     * This provider has no empty-input guard, so empty strings are passed straight to the distance
     * functions.
     */
    override fun computeFeatures(instance: Pair<String, String>, requiredOutput: FeatureSet): List<Feature> =
        buildList {
            // Every feature reads the same pair, with first as the left argument and second as the
            // right.
            addLazy(requiredOutput, Features.HAMMING) {
                hammingDistance(instance.first, instance.second)
            }

            addLazy(requiredOutput, Features.JACCARD) {
                jaccardDistance(instance.first, instance.second)
            }

            addLazy(requiredOutput, Features.LEVENSHTEIN) {
                levenshteinDistance(instance.first, instance.second)
            }
        }
}
