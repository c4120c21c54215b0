/*
 * Drives the code-engine commands through main, the way the program is started, on a fresh project
 * of Kotlin, Java and Python files written before each test. run swaps System.out and System.in
 * for an in-memory buffer and the given input, calls main, restores both streams and returns what
 * was printed. jsonLines parses an output file line by line. Some tests chain commands so that one
 * command's output feeds the next, as with split and then context. The others cover
 * single-context, process-splits, index, the strategy tables, and the interactive repo-map
 * commands that read their commands from standard input.
 */
package ai.grazie.code.features.cli

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.readLines
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlin.test.assertContains
import kotlin.test.assertEquals

/** The code-engine commands as the program starts them: through [main]. */
class MainCommandsTest {
    @TempDir
    lateinit var dir: Path
    /**
     * project is lateinit because it is derived from dir, which JUnit injects only after the
     * instance is constructed.
     */
    private lateinit var project: Path

    /**
     * JUnit calls this before every test on a new instance, so each test starts from the same six
     * files.
     */
    @BeforeEach
    fun project() {
        project = dir.resolve("project")
        write("src/com/acme/util/Strings.kt", "package com.acme.util\n\nclass Strings {\n    fun shout(text: String): String {\n        return text.uppercase()\n    }\n}\n")
        write("src/com/acme/App.kt", "package com.acme\n\nimport com.acme.util.Strings\n\nfun main() {\n    val loud = Strings().shout(\"hi\")\n    println(loud)\n}\n")
        write("src/com/acme/Calc.java", "package com.acme;\n\npublic class Calc {\n    public int add(int a, int b) {\n        return a + b;\n    }\n}\n")
        write("src/com/acme/app/Main.java", "package com.acme.app;\n\nimport com.acme.Calc;\n\npublic class Main {\n    public static void main(String[] args) {\n        System.out.println(new Calc().add(1, 2));\n    }\n}\n")
        write("py/geometry.py", "class Point:\n    def norm(self):\n        return 1\n")
        write("py/main.py", "import os\nfrom geometry import Point\n\ndef run():\n    return os.getcwd()\n\nprint(Point().norm())\n")
    }

    private fun write(relative: String, text: String) =
        project.resolve(relative).also { it.parent.createDirectories() }.writeText(text)

    /**
     * input is fed to System.in, so interactive commands read their commands from it line by line.
     */
    private fun run(vararg args: String, input: String = ""): String {
        val out = ByteArrayOutputStream()
        val (stdout, stdin) = System.out to System.`in`
        // With autoflush on, everything main prints reaches the buffer before it is read.
        System.setOut(PrintStream(out, true))
        System.setIn(ByteArrayInputStream(input.toByteArray()))
        try {
            main(arrayOf(*args))
        } finally {
            System.setOut(stdout)
            System.setIn(stdin)
        }
        return out.toString()
    }

    private fun jsonLines(file: Path): List<JsonObject> = file.readLines().map { Json.parseToJsonElement(it).jsonObject }

    private fun JsonObject.contextPaths() = this["contexts"]!!.jsonArray.map { it.jsonObject["path"]!!.jsonPrimitive.content }

    @Test
    fun `kotlin split, then context gives the splits of App the imported declarations`() {
        val splits = dir.resolve("splits.jsonl")
        run("kotlin", "split", "-i", "$project", "-o", "$splits", "-s", "LINE_BEGINNING", "-n", "2", "-r", "1")
        val split = jsonLines(splits)
        // Only the two Kotlin files produce splits; the Java and Python files are not picked up by
        // the kotlin split command.
        assertEquals(setOf("src/com/acme/App.kt", "src/com/acme/util/Strings.kt"), split.map { it["path"]!!.jsonPrimitive.content }.toSet())

        val contexts = dir.resolve("contexts.jsonl")
        // -f points the context command at the splits file written just above.
        run("kotlin", "context", "-i", "$project", "-o", "$contexts", "-s", "ImportedDeclarations", "-f", "$splits")
        val app = jsonLines(contexts).filter { it["path"]!!.jsonPrimitive.content == "src/com/acme/App.kt" }
        // App.kt imports com.acme.util.Strings, so every context for App's splits comes from
        // Strings.kt.
        assertEquals(setOf("src/com/acme/util/Strings.kt"), app.flatMap { it.contextPaths() }.toSet())
    }

    @Test
    fun `java single-context at a caret collects the file of the imported class`() {
        val main = project.resolve("src/com/acme/app/Main.java")
        val out = dir.resolve("one.json")
        // The caret sits at System, after the import of com.acme.Calc, so the imported class's
        // file is collected.
        run("java", "single-context", "-i", "$project", "-o", "$out", "-s", "ImportedDeclarations", "-p", "$main", "-c", "${main.readText().indexOf("System")}")
        assertEquals(listOf("src/com/acme/Calc.java"), jsonLines(out).single().contextPaths())
    }

    @Test
    fun `python process-splits drops the suffix and the imports only the suffix used`() {
        val splits = dir.resolve("splits").createDirectories()
        // This hand-written split has a prefix that imports os and Point. os is used in the
        // middle; Point is used only in the suffix.
        splits.resolve("p.jsonl").writeText(
            """{"path":"py/main.py","prefix":"import os\nfrom geometry import Point\n\ndef run():\n    ","middle":"return os.getcwd()",""" +
                """"suffix":"\n\nprint(Point().norm())\n","code-engine":{"type":"LINE_BEGINNING","end-type":"CurrentLine","language":"Python","ce-version":"1"}}""" + "\n"
        )
        val out = dir.resolve("processed")
        // DropSuffix removes the suffix. The import of Point, which only the suffix used, is then
        // removed from the prefix, while import os stays because the middle uses it.
        run("python", "process-splits", "-i", "$splits", "-o", "$out", "-s", "DropSuffix", "-f", "1.0", "-r", "1")
        val processed = jsonLines(out.resolve("p.jsonl")).single()
        assertEquals("import os\n\ndef run():\n    ", processed["prefix"]!!.jsonPrimitive.content)
        // The processor draws the new suffix, a line break or nothing, from an unseeded generator
        assertContains(setOf("", "\n"), processed["suffix"]!!.jsonPrimitive.content)
    }

    @Test
    fun `index maps each package to its directories`() {
        val index = dir.resolve("index.jsonl")
        // Each JSONL line maps one package to its directories relative to the project.
        // com.acme.app comes only from Main.java, so this kotlin index also covers Java packages.
        run("kotlin", "index", "-i", "$project", "-o", "$index")
        assertEquals(
            setOf("""{"com.acme":["src/com/acme"]}""", """{"com.acme.util":["src/com/acme/util"]}""", """{"com.acme.app":["src/com/acme/app"]}"""),
            index.readLines().toSet(),
        )
    }

    @Test
    fun `strategy tables list each language's strategies with their descriptions`() {
        val contexts = dir.resolve("contexts.json")
        val splits = dir.resolve("splitting.json")
        // Each command writes a JSON object to the given path, keyed by language and then by
        // strategy name.
        run("context-collection-strategies", "$contexts")
        run("splitting-strategies", "$splits")
        val kotlin = Json.parseToJsonElement(contexts.readText()).jsonObject["kotlin"]!!.jsonObject
        assertEquals("Only the current file, no context", kotlin["File"]!!.jsonPrimitive.content)
        assertContains(kotlin.keys, "ImportedDeclarations")
        assertContains(Json.parseToJsonElement(splits.readText()).jsonObject["python"]!!.jsonObject.keys, "LINE_BEGINNING")
    }

    @Test
    fun `repo maps link files by imports and by references`() {
        // most-important without a path prints an error and the loop goes on. nodes-edges prints
        // each node with its outgoing edges, including main.py's edge to geometry.py. exit ends
        // the loop.
        val imports = run("repomap-on-imports", "$project", input = "most-important\nnodes-edges\nexit\n")
        assertContains(imports, "Error: most-important command requires a path")
        assertContains(imports, "Node: src/com/acme/App.kt")
        assertContains(imports, "-> src/com/acme/util/Strings.kt")
        assertContains(imports, "-> py/geometry.py")

        val references = run("repomap-on-references", "$project", input = "nodes-edges\nexit\n")
        // single requires exactly one printed edge into Strings.kt. That edge carries weight 2.0
        // and names both Strings and shout.
        val edge = references.lines().single { it.contains("-> src/com/acme/util/Strings.kt") }
        assertContains(edge, "weight=2.0")
        listOf("Strings", "shout").forEach { assertContains(edge, it) }

        // Only the text after the "Top 10 most relevant files" header is checked; for the query
        // shout, the first node listed must be Strings.kt.
        val relevant = run("repomap-on-references-eval", "$project", "shout").substringAfter("Top 10 most relevant files")
        assertContains(relevant.lines().first { it.startsWith("Node:") }, "Strings.kt")
    }
}
