/*
 * Runs the Kotlin single-context command on a small package tree and checks what two strategies
 * collect at the println caret in App.kt. singleContext writes four files and invokes the command
 * with the input root, an output JSON, the strategy name, the file path and the caret offset. It
 * then reads back the path and content of each context. App.kt and Greeter.kt both import
 * Strings.kt, while nothing refers to Numbers.kt, so Numbers.kt appears in neither expected
 * result.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.files.model.Language
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlin.test.assertEquals

class ContextStrategiesTest {
    @TempDir
    lateinit var root: Path

    private fun file(relative: String, text: String): Path =
        root.resolve(relative).also { it.parent.createDirectories(); it.writeText(text) }

    /** Runs single-context with [strategy] at `println` in App.kt; the (path, content) of each context. */
    private fun singleContext(strategy: String): List<Pair<String, String>> {
        file("src/com/acme/util/Strings.kt", "package com.acme.util\n\nclass Strings {\n    fun shout(text: String): String {\n        return text.uppercase()\n    }\n}\n")
        file("src/com/acme/Greeter.kt", "package com.acme\n\nimport com.acme.util.Strings\n\nfun greet() = Strings().shout(\"hi\")\n")
        file("src/com/acme/util/Numbers.kt", "package com.acme.util\n\nfun twice(n: Int): Int = n * 2\n")
        // The caret is set at println, after loud = Strings().shout(...), so the references before
        // it point into Strings.kt.
        val app = file("src/com/acme/App.kt", "package com.acme\n\nimport com.acme.util.Strings\n\nfun main() {\n    val loud = Strings().shout(\"hello\")\n    println(loud)\n}\n")
        val out = root.resolve("out.json")

        // parse runs the command as if it had been called from the command line; -c is a character
        // offset into App.kt.
        SingleContextCommand(Language.Kotlin).parse(
            arrayOf("-i", "$root", "-o", "$out", "-s", strategy, "-p", "$app", "-c", "${app.readText().indexOf("println")}"),
        )

        // The output is a single JSON object whose contexts array is turned into (path, content)
        // pairs in the order they were written.
        return Json.parseToJsonElement(out.readText()).jsonObject.getValue("contexts").jsonArray.map {
            it.jsonObject.getValue("path").jsonPrimitive.content to it.jsonObject.getValue("content").jsonPrimitive.content
        }
    }

    @Test
    fun `resolved external declarations give the declarations in another file that the references before the caret resolve to`() {
        // Two contexts come from the same file, in this order: first the method signature alone,
        // then the enclosing class with the method body left out.
        assertEquals(
            listOf(
                "src/com/acme/util/Strings.kt" to "fun shout(text: String): String",
                "src/com/acme/util/Strings.kt" to "class Strings {\n    fun shout(text: String): String\n}",
            ),
            singleContext("ResolvedExternalDeclarations"),
        )
    }

    @Test
    fun `similar places by repo map give the file that references the same file`() {
        // Greeter.kt is expected because it imports the same Strings file that App.kt does. Its
        // content must end with the file's last line.
        val contexts = singleContext("SimilarPlacesByRepomap")
        assertEquals(listOf("src/com/acme/Greeter.kt"), contexts.map { it.first })
        assert(contexts.single().second.endsWith("fun greet() = Strings().shout(\"hi\")\n")) { contexts.single().second }
    }
}
