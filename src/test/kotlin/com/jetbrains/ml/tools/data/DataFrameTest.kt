/*
 * Checks that DataFrame turns a JSON object of equal-length columns into per-row features and
 * back, and rejects bad shapes.
 */
package com.jetbrains.ml.tools.data

import com.jetbrains.ml.api.feature.Feature
import java.io.ByteArrayOutputStream
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class DataFrameTest {
    /**
     * Renders a feature as name=JSON so rows compare as plain strings.
     */
    private fun Feature.text(): String = "$name=${toSerializedFeature().toJsonElement()}"

    @Test
    fun `reads columns into feature rows and writes them back`() {
        val json = """{"n":[1,2.5],"s":["a","3"],"b":[true,null],"e":[[1,2],[]]}"""
        val rows = DataFrame.read(json.byteInputStream()).toFeatures()
        assertEquals(
            listOf(listOf("n=1", "s=\"a\"", "b=true", "e=[1,2]"), listOf("n=2.5", "s=\"3\"", "b=null", "e=[]")),
            rows.map { row -> row.map { it.text() } })
        // Type is chosen per value, not per column: n's 1 becomes Integer and 2.5 Floating.
        assertEquals(listOf(Feature.Integer::class, Feature.Floating::class), rows.map { it[0].signature.type })

        val out = ByteArrayOutputStream()
        DataFrame.fromFeatures(rows).write(out)
        // Writing reproduces the input exactly, keeping key order and number forms.
        assertEquals(json, out.toString())

        // Column lengths 1 and 2 disagree.
        assertFailsWith<IllegalStateException> { DataFrame.read("""{"a":[1],"b":[1,2]}""".byteInputStream()) }
        // Rows naming only a and only b are rejected, unlike the omission below.
        assertFailsWith<IllegalStateException> { DataFrame.fromFeatures(listOf(listOf(Feature.Null("a")), listOf(Feature.Null("b")))) }

        val omitted = ByteArrayOutputStream()
        DataFrame.fromFeatures(listOf(rows[0], rows[1].filter { it.name != "s" })).write(omitted)
        // The second row lacks s, so that cell is written as null.
        assertEquals("""{"n":[1,2.5],"s":["a",null],"b":[true,null],"e":[[1,2],[]]}""", omitted.toString())
    }
}
