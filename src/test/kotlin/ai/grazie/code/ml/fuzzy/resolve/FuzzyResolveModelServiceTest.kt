/*
 * Loads the model shipped with the code, checks which feature signatures it takes, and pins its
 * logit and probability for one set of four feature values.
 */
package ai.grazie.code.ml.fuzzy.resolve

import com.jetbrains.ml.api.feature.FeatureDeclaration
import kotlin.math.exp
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class FuzzyResolveModelServiceTest {
    @Test
    fun `loads the shipped model and scores fuzzy-resolve features`() {
        val model = FuzzyResolveModelService.getModel()
        val hasExplicitImport = FeatureDeclaration.boolean("has_explicit_import")
        val recall = FeatureDeclaration.double("file_paths_recall_similarity")
        val argsCountMatches = FeatureDeclaration.boolean("args_count_matches")
        val jaccard = FeatureDeclaration.double("class_object_similarity_jaccard")
        assertTrue(hasExplicitImport.signature in model.inputFeatures)
        // A string feature with this name is not among the model's inputs.
        assertFalse(FeatureDeclaration.string("usage_path_tokenized").signature in model.inputFeatures)

        val prediction = model.predict(listOf(hasExplicitImport.with(true), recall.with(0.8), argsCountMatches.with(true), jaccard.with(0.2)))
        // The test pins the logit for these four values at 2.0.
        assertEquals(1.5 + 0.5, prediction.logit, 1e-6)
        // The probability is the logistic function of the logit: 1 / (1 + e^-2) ≈ 0.881.
        assertEquals(1.0 / (1.0 + exp(-2.0)), prediction.probability, 1e-6)
    }
}
