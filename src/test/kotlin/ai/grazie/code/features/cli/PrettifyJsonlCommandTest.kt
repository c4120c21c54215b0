/*
 * Runs the prettify command on a two-line JSONL file, one object and one bare array, and asks it
 * to remove content from the objects inside contexts. Each line is written to the output as
 * pretty-printed JSON with four-space indentation.
 */
package ai.grazie.code.features.cli

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class PrettifyJsonlCommandTest {
    @TempDir
    lateinit var dir: Path

    @Test
    fun `removes a nested property from objects inside arrays and pretty prints each line`() {
        val input = dir.resolve("in.jsonl")
        val output = dir.resolve("out.json")
        input.writeText(
            """{"id":1,"contexts":[{"path":"a.kt","content":"x"},{"path":"b.kt","content":"y"}]}""" + "\n" +
                """[1,2]""" + "\n"
        )

        // contexts:content names the array first and then the property to remove from each object
        // in it.
        PrettifyJsonlCommand().parse(listOf(input.toString(), output.toString(), "--remove-property", "contexts:content"))

        val text = output.readText()
        assertTrue(text.contains("\n    \"id\": 1"), text)
        // The first value ends at the closing brace in column zero, so the text up to that brace
        // parses on its own.
        val first = Json.parseToJsonElement(text.substringBefore("\n}\n") + "\n}").jsonObject
        val contexts = first["contexts"]!!.jsonArray.map { it as JsonObject }
        assertEquals(listOf("a.kt", "b.kt"), contexts.map { it["path"].toString().trim('"') })
        assertFalse(contexts.any { "content" in it })
        // The bare array passes through as well, printed as a multi-line array that ends with 2
        // and the closing bracket.
        assertTrue(text.trimEnd().endsWith("2\n]"), text)
    }
}
