/*
 * Computes features that describe one token against its surrounding context: appearance
 * probability, averaged Hamming, Jaccard and Levenshtein distances, precision, recall and a TF-IDF
 * score. The declaration list is built once, when the object is initialized, by reflecting over
 * the properties of the nested Features object. computeFeatures then pairs each declaration with a
 * helper that receives the whole TokenInContext. Each helper is handed to addLazy as a lambda
 * together with the requested FeatureSet.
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

internal object TokenAverageDistances : FeatureProvider<TokenInContext>() {
    override val featureComputationPolicy = FeatureComputationPolicy(includeTransitiveComputation = true, writeFeatureComputations = true)

    object Features {
        val TOKEN_APPEARANCE_PROBABILITY =
            FeatureDeclaration.double("token_appearance_probability") { "Probability of the token appearing in the context" }

        // HAMMING is the only declaration here marked nullable, so its helper's result is declared
        // as possibly absent.
        val HAMMING = FeatureDeclaration.double("hamming") { "Average Hamming distance to the context tokens" }
            .nullable()

        val JACCARD = FeatureDeclaration.double("jaccard") { "Average Jaccard distance to the context tokens" }

        val LEVENSHTEIN = FeatureDeclaration.double("levenshtein") { "Average Levenshtein distance to the context tokens" }

        val TOKEN_PRECISION = FeatureDeclaration.double("token_precision") { "Token precision against the context" }

        val TOKEN_RECALL = FeatureDeclaration.double("token_recall") { "Token recall against the context" }

        val TF_IDF_SCORE = FeatureDeclaration.double("tf_idf_score") { "TF-IDF score of the token in the context" }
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
            // Features is an object, so its single instance is passed as the receiver to read the
            // property's value.
            val propertyValue = property.call(Features)
            val returnTypeClassifier = property.returnType.classifier
            // A classifier that is not a class, such as a type parameter, gives no type for the
            // extractors to test, so the property contributes nothing.
            if (returnTypeClassifier !is KClass<*>) return@flatMap emptyList<FeatureDeclaration<*>>()
            // Every extractor is tried on the same property, and a null result marks an extractor
            // that does not apply.
            val extractedDeclarationsByExtractor = extractors.associateWith { it.extract(returnTypeClassifier, propertyValue) }
            val workedExtractors = extractedDeclarationsByExtractor.entries.filter { it.value != null }
            // A property that no extractor accepts is skipped silently, while two or more matches
            // throw IllegalArgumentException during initialization.
            if (workedExtractors.isEmpty()) return@flatMap emptyList<FeatureDeclaration<*>>()
            require(workedExtractors.size == 1) { "Ambiguous extraction of $property: $workedExtractors" }
            requireNotNull(workedExtractors.first().value)
        }
    }

    override fun computeFeatures(instance: TokenInContext, requiredOutput: FeatureSet): List<Feature> =
        buildList {

            // With an empty context the result is an empty list, even for required features, and
            // no helper is invoked.
            if (instance.context.isEmpty()) return@buildList

            addLazy(requiredOutput, Features.TOKEN_APPEARANCE_PROBABILITY) { tokenAppearanceProbabilityLazy(instance) }

            addLazy(requiredOutput, Features.HAMMING) { hammingLazy(instance) }

            addLazy(requiredOutput, Features.JACCARD) { jaccardLazy(instance) }

            addLazy(requiredOutput, Features.LEVENSHTEIN) { levenshteinLazy(instance) }

            addLazy(requiredOutput, Features.TOKEN_PRECISION) { tokenPrecisionLazy(instance) }

            addLazy(requiredOutput, Features.TOKEN_RECALL) { tokenRecallLazy(instance) }

            addLazy(requiredOutput, Features.TF_IDF_SCORE) { tfIdfScoreLazy(instance)}
        }
}
