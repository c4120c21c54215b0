/*
 * Runs the dataset builder's main end to end. Each test writes a small git project and a JSON
 * config into a temp folder, calls main with the config path, and reads back JSONL output, one
 * JSON object per line. The config's type selects the mode: single reads one project root, multi
 * walks all_projects_root and pairs each project with a revision folder under ij_definitions_root,
 * and the llm_ variants add source snippets. project() must run before run(), because the builder
 * reads the git origin and the commit that project() creates.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset

import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class DatasetMainTest {
    /**
     * JUnit injects a new empty folder for each test.
     */
    @TempDir
    lateinit var dir: File

    private val mainKt = """
        |package app
        |
        |import demo.util.Greeter
        |
        |fun main() {
        |    val greeter = Greeter()
        |    greeter.greet("world")
        |}
        |""".trimMargin()

    /**
     * Both classes declare greet(name), so resolving the name greet finds two candidate
     * definitions.
     */
    private val greeters = """
        |package demo.util
        |
        |class Greeter {
        |    fun greet(name: String): String {
        |        return "Hello, " + name
        |    }
        |}
        |
        |class LoudGreeter {
        |    fun greet(name: String): String {
        |        return "HELLO, " + name
        |    }
        |}
        |""".trimMargin()

    /** A git project "kt" under projects/, with a revision folder under ij/ labelling Greeter.greet. */
    private fun project(): File {
        // The project folder name "kt" becomes the prefix of the output file names and of the file
        // paths in the labels file.
        val root = dir.resolve("projects/kt").apply { resolve("src/util").mkdirs() }
        root.resolve("src/Main.kt").writeText(mainKt)
        root.resolve("src/util/Greeter.kt").writeText(greeters)
        commit(root)
        // A second project without a revision folder is skipped by the multi-project configs.
        dir.resolve("projects/empty").mkdirs()
        // The revision folder name is 40 characters long, the length of a full git commit hash.
        val revision = dir.resolve("ij/kt/" + "a".repeat(40)).apply { mkdirs() }
        // The qualified reference "greeter.greet" starts at the receiver, 8 columns before the name.
        revision.resolve("ij_definitions.jsonl").writeText(
            """{"reference":{"filePath":"kt/src/Main.kt","line":6,"offset":4,"name":"greeter.greet"},""" +
                """"definitions":[{"filePath":"kt/src/util/Greeter.kt","line":3,"offset":8,"name":"greet"}]}"""
        )
        return root
    }

    /** Makes [root] a git repository with an origin and one commit, as the builder reads both. */
    private fun commit(root: File) {
        // The user name and email are passed with each call, so the commit works without a global
        // git configuration; the exit code from waitFor is ignored.
        fun git(vararg args: String) = ProcessBuilder("git", "-c", "user.name=t", "-c", "user.email=t@t", *args)
            .directory(root).inheritIO().start().waitFor()
        // The origin URL is built from the folder name, so each project gets a different remote.
        git("init", "-q"); git("remote", "add", "origin", "https://example.com/${root.name}.git"); git("add", "-A"); git("commit", "-qm", "init")
    }

    /**
     * The config goes to dir/config.json and its path is the only argument; main is called inside
     * runBlocking.
     */
    private fun run(config: String) = runBlocking {
        main(arrayOf(dir.resolve("config.json").apply { writeText(config) }.path))
    }

    /**
     * Blank lines are skipped so that a trailing newline does not yield an empty record.
     */
    private fun dataPoints(file: File): List<JsonObject> =
        file.readLines().filter { it.isNotBlank() }.map { Json.parseToJsonElement(it).jsonObject }

    private fun JsonObject.definitions() = getValue("definitions").jsonArray.map { it.jsonObject }

    @Test
    fun `single config writes the greet call with both same-named definitions and their features`() {
        val root = project()
        // No labels file is given and labeled_only is false, so the unlabelled greet call is still
        // written.
        run("""{"type":"single","project_root":"$root","ij_definitions_file":null,"output_directory":"$dir/out",""" +
            """"languages":["Kotlin"],"labeled_only":false,"use_default_values":false}""")
        // single() also asserts that exactly one usage was written for this project.
        val point = dataPoints(dir.resolve("out/kt_fuzzy_definitions.jsonl")).single()
        assertEquals("greet", point.getValue("usage_name").jsonPrimitive.content)
        assertEquals("greeter", point.getValue("object_identifier").jsonPrimitive.content)
        val byClass = point.definitions().associateBy { it.getValue("parent_class_identifier").jsonPrimitive.content }
        assertEquals(setOf("Greeter", "LoudGreeter"), byClass.keys)
        assertEquals(3, byClass.getValue("Greeter").getValue("definition_line").jsonPrimitive.int)
        assertEquals(1.0, byClass.getValue("Greeter").getValue("class_object_similarity_jaccard").jsonPrimitive.content.toDouble())
        // Both candidates take one parameter and the call passes one argument, so the argument
        // count matches for each of them.
        assertTrue(byClass.values.all { it.getValue("args_count_matches").jsonPrimitive.boolean })
        // The function calls file holds two records, as many as the calls in main.
        assertEquals(2, dataPoints(dir.resolve("out/kt_function_calls.jsonl")).size)
    }

    @Test
    fun `multi config finds the revision folder and labels the IJ definition`() {
        project()
        // The relative output_directory is resolved inside each revision folder, as the path read
        // below shows.
        run("""{"type":"multi","all_projects_root":"$dir/projects","ij_definitions_root":"$dir/ij","output_directory":"out",""" +
            """"languages":["Kotlin"],"use_default_values":false}""")
        // The empty project has no revision folder, so it produces no output and does not make the
        // run fail.
        val point = dataPoints(dir.resolve("ij/kt/${"a".repeat(40)}/out/kt_fuzzy_definitions.jsonl")).single()
        val labels = point.definitions().associate {
            it.getValue("parent_class_identifier").jsonPrimitive.content to it.getValue("is_ij_definition").jsonPrimitive.boolean
        }
        // Only Greeter.greet sits at the labelled line and column, so LoudGreeter is marked false.
        assertEquals(mapOf("Greeter" to true, "LoudGreeter" to false), labels)
    }

    @Test
    fun `llm configs write snippets of the usage and of each labelled definition`() {
        val root = project()
        val revision = dir.resolve("ij/kt/" + "a".repeat(40))
        run("""{"type":"llm_single","project_root":"$root","ij_definitions_file":"$revision/ij_definitions.jsonl",""" +
            """"output_directory":"$dir/llm","languages":["Kotlin"],"use_default_values":false,""" +
            """"usage_snippet_size":2,"definition_snippet_size":2,"return_snippet_size":0}""")
        val point = dataPoints(dir.resolve("llm/kt_fuzzy_definitions.jsonl")).single()
        // With usage_snippet_size 2 the usage keeps the line before the call, the call itself and
        // the line after, with indentation trimmed.
        assertEquals(listOf("val greeter = Greeter()", "greeter.greet(\"world\")", "}"), point.getValue("usage_lines").jsonArray.map { it.jsonPrimitive.content })
        assertEquals(listOf("import demo.util.Greeter"), point.getValue("imports").jsonArray.map { it.jsonPrimitive.content })
        val labelled = point.definitions().single { it.getValue("is_ij_definition").jsonPrimitive.boolean }
        // The labelled definition's return lines hold the return statement of Greeter.greet.
        assertEquals(listOf("return \"Hello, \" + name"), labelled.getValue("definition_return_lines").jsonArray.map { it.jsonPrimitive.content })

        run("""{"type":"llm_multi","all_projects_root":"$dir/projects","ij_definitions_root":"$dir/ij","output_directory":"llm-out",""" +
            """"languages":["Kotlin"],"use_default_values":false,"usage_snippet_size":2,"definition_snippet_size":2,"return_snippet_size":0}""")
        // llm_multi writes into the revision folder and keeps both candidates for the single
        // usage.
        assertEquals(2, dataPoints(revision.resolve("llm-out/kt_fuzzy_definitions.jsonl")).single().definitions().size)
    }

    @Test
    fun `go and rust definitions join the candidates with default features when use_default_values is set`() {
        // add is defined in Kotlin, Go and Rust, but only Kotlin code calls it.
        val root = dir.resolve("mixed").apply { mkdirs() }
        root.resolve("Main.kt").writeText("fun add(a: Int, b: Int): Int {\n    return a + b\n}\n\nfun main() {\n    add(1, 2)\n}\n")
        root.resolve("add.go").writeText("package main\n\nfunc add(a int, b int) int {\n\treturn a + b\n}\n")
        root.resolve("add.rs").writeText("pub fn add(a: i32, b: i32) -> i32 {\n    a + b\n}\n")
        commit(root)
        val config = """{"type":"single","project_root":"$root","ij_definitions_file":null,"output_directory":"$dir/%s",""" +
            """"languages":["Kotlin","Go","Rust"],"labeled_only":false,"use_default_values":%s}"""
        run(config.format("with", "true"))
        val definitions = dataPoints(dir.resolve("with/mixed_fuzzy_definitions.jsonl")).single().definitions()
        // With default values, the Go and Rust candidates are kept with empty parameter_names, and
        // only the Kotlin one lists a and b.
        assertEquals(
            mapOf("Kotlin" to listOf("a", "b"), "Go" to emptyList(), "Rust" to emptyList()),
            definitions.associate { d -> d.getValue("definition_language").jsonPrimitive.content to d.getValue("parameter_names").jsonArray.map { it.jsonPrimitive.content } },
        )
        // Without default values the candidates that have no syntax tree are dropped.
        run(config.format("without", "false"))
        val kept = dataPoints(dir.resolve("without/mixed_fuzzy_definitions.jsonl")).single().definitions()
        assertEquals(listOf("Kotlin"), kept.map { it.getValue("definition_language").jsonPrimitive.content })
    }

    @Test
    fun `a config naming a missing folder stops with the code's message`() {
        // A missing project_root makes main throw IllegalStateException with the message checked
        // below.
        val e = assertThrows<IllegalStateException> {
            run("""{"type":"single","project_root":"$dir/nope","ij_definitions_file":null,"output_directory":"$dir/out",""" +
                """"languages":["Kotlin"],"use_default_values":false}""")
        }
        assertEquals("No such directory: $dir/nope", e.message)
    }
}
