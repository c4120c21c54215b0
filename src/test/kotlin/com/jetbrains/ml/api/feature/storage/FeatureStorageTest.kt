/*
 * Checks an in-memory feature store that keeps features per instance and answers with all of them
 * or only the requested ones. The write policy decides what happens to features already stored for
 * an instance.
 */
package com.jetbrains.ml.api.feature.storage

import com.jetbrains.ml.api.feature.Feature
import com.jetbrains.ml.api.feature.FeatureDeclaration
import com.jetbrains.ml.api.feature.FeatureSet
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class FeatureStorageTest {
    @Test
    fun `stores features per instance and gives the requested ones`() {
        val a = FeatureDeclaration.int("a")
        val b = FeatureDeclaration.string("b")
        val storage = FeatureStorage.of(a, b)

        storage.putFeatures("x") { listOf(a.with(1), b.with("one")) }
        // EXTEND replaces a's value 1 with 2 and keeps b, as the next checks show.
        storage.putFeatures("x", ExistingFeaturesPolicy.EXTEND) { listOf(a.with(2)) }
        storage.putFeatures("y") { listOf(b.with("two")) }

        assertEquals(listOf(a.with(2)), storage.getFeatures("x", FeatureSet.of(listOf(a.signature))).toList())
        assertEquals(
            mapOf<Any, Set<Feature>>("x" to setOf(a.with(2), b.with("one")), "y" to setOf(b.with("two"))),
            storage.getFeatures(listOf("x", "y")).mapValues { it.value.toSet() })

        // With the default policy, x's old features are replaced, so a disappears.
        storage.putFeatures("x") { listOf(b.with("three")) }
        assertEquals(listOf(b.with("three")), storage.getFeatures("x").toList())
        // ASSERT_EMPTY fails because x already holds features.
        assertFailsWith<IllegalArgumentException> { storage.putFeatures("x", ExistingFeaturesPolicy.ASSERT_EMPTY) { emptyList() } }
        // An instance that was never stored throws instead of giving an empty result.
        assertFailsWith<NoSuchElementException> { storage.getFeatures("unknown") }
    }
}
