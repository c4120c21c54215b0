/*
 * Checks a suspendable feature provider that declares three text features and builds their values
 * lazily. Each value lambda records its name, so the tests can tell which values were actually
 * computed. An optional extra feature is appended to every result to trigger the provider's checks
 * against its declarations. The namespaced view is also checked, since it renames every feature
 * under a "text/" prefix.
 */
package com.jetbrains.ml.api.feature

import com.jetbrains.ml.api.feature.suspendable.FeatureProvider
import com.jetbrains.ml.api.feature.suspendable.FeatureProvider.Companion.inNamespace
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

class FeatureProviderTest {
    object Features {
        val length = FeatureDeclaration.int("length")
        /**
         * Both word features are nullable, so a missing word gives a Null feature instead of no
         * feature.
         */
        val words = listOf(FeatureDeclaration.string("first_word").nullable(), FeatureDeclaration.string("last_word").nullable())
    }

    /** Gives text features the way the fuzzy-resolve provider does: declarations by reflection, values built lazily. */
    class TextProvider(private val extra: Feature? = null) : FeatureProvider<String>() {
        /**
         * Records, in order, which value lambdas ran; this is how the tests see laziness.
         */
        val computed = mutableListOf<String>()

        /**
         * Covers the single length declaration and both entries of the words list, as the name set
         * checked in the first test shows.
         */
        override val featureDeclarations: List<FeatureDeclaration<*>> = extractFeatureDeclarations(Features)

        /**
         * Only lambdas whose feature passes filter run. The extra feature is appended after
         * filtering, so it is always in the output.
         */
        override suspend fun computeFeatures(instance: String, filter: FeatureSet): List<Feature> =
            com.jetbrains.ml.api.feature.FeatureProvider.buildLazyFeaturesList(filter) {
                add(Features.length) { computed += "length"; instance.length }
                // split(" ") on "" gives [""], and the non-empty check turns that into null; for
                // "to be" it gives "to".
                add(Features.words[0]) { computed += "first_word"; instance.split(" ").firstOrNull { it.isNotEmpty() } }
                add(Features.words[1]) { computed += "last_word"; instance.split(" ").lastOrNull { it.isNotEmpty() } }
            } + listOfNotNull(extra)
    }

    @Test
    fun `provides only the requested features and computes only those`() = runBlocking {
        val provider = TextProvider()
        assertEquals(setOf("length", "first_word", "last_word"), provider.featureDeclarations.map { it.name }.toSet())

        // For "to be", length is 5 and the first word is "to"; the values are held as strings in
        // the Holder classes.
        val features = provider.provideFeatures("to be", FeatureSet.of(listOf(Features.length.signature, Features.words[0].signature)))
        assertEquals(listOf(Feature.Integer.Holder("5", "length"), Feature.String.Holder("to", "first_word")), features)
        // last_word was not requested, so its lambda never ran.
        assertEquals(listOf("length", "first_word"), provider.computed)

        // A nullable feature gives a Null value, which a non-nullable request of the same name does not take
        val empty = provider.provideFeatures("", FeatureSet.ALL)
        assertEquals(Feature.Null("last_word"), empty.single { it.name == "last_word" })
        val nonNullable = FeatureSet.of(listOf(FeatureDeclaration.string("last_word").signature))
        // Only last_word is requested, and its Null value does not match the non-nullable
        // signature, so nothing is returned.
        assertEquals(emptyList(), provider.provideFeatures("", nonNullable))
    }

    @Test
    fun `rejects features that break the declarations`() = runBlocking<Unit> {
        // "other" is not among the declared names, so the output is rejected.
        assertFailsWith<IllegalArgumentException> { TextProvider(FeatureDeclaration.int("other").with(1)).provideFeatures("a") }
        // Declared name, other kind
        assertFailsWith<IllegalArgumentException> { TextProvider(FeatureDeclaration.double("length").with(1.0)).provideFeatures("a") }
        // Declared twice in the output
        assertFailsWith<IllegalArgumentException> { TextProvider(Features.length.with(7)).provideFeatures("a") }
    }

    @Test
    fun `a provider in a namespace gives its features under global names`() = runBlocking {
        // Every declared name gets the prefix "text/".
        val provider = TextProvider().inNamespace("text")
        assertEquals(setOf("text/length", "text/first_word", "text/last_word"), provider.featureDeclarations.map { it.name }.toSet())

        val request = FeatureSet.of(listOf(FeatureDeclaration.int("text/length").signature))
        // "a b" has length 3, and the result carries the prefixed name.
        assertEquals(listOf(Feature.Integer.Holder("3", "text/length")), provider.provideFeatures("a b", request))
        assertTrue(provider.couldContainAcceptedFeatures(request))
        // A bare "length" request matches none of the prefixed names.
        assertFalse(provider.couldContainAcceptedFeatures(FeatureSet.of(listOf(Features.length.signature))))
    }
}
