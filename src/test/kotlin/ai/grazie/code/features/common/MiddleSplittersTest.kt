/*
 * Checks the middle-of-line and middle-of-token strategies of the Kotlin and Java splitters on two
 * similar sources, each holding a comment and a greeting string. cutPoints(true) is set before
 * each test and cutPoints(false) after it, so the setting does not carry over into other tests.
 * split writes the source to a temporary file, asks for splits with splitsPerFile -1 and seed 1,
 * and checks that prefix, middle and suffix rebuild the source exactly.
 */
package ai.grazie.code.features.common

import ai.grazie.code.features.common.cli.completion.splitting.Split
import ai.grazie.code.features.common.cli.completion.splitting.SplittingConfiguration
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.Splitter
import ai.grazie.code.features.common.cli.completion.splitting.cutPoints
import ai.grazie.code.features.java.cli.completion.splitting.JavaSplitter
import ai.grazie.code.features.kotlin.cli.completion.splitting.KotlinSplitter
import java.nio.file.Files
import kotlin.io.path.writeText
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class MiddleSplittersTest {
    /**
     * ${'$'} puts a literal dollar sign into the text, so the Kotlin source contains the template
     * $name.
     */
    private val kotlinSource = """
        |package demo
        |
        |// Greets the user
        |fun greet(name: String): String {
        |    val greeting = "Hello, ${'$'}name"
        |    return greeting
        |}
        |""".trimMargin()

    private val javaSource = """
        |package demo;
        |
        |class Greeter {
        |    // Greets the user
        |    String greet(String name) {
        |        String greeting = "Hello, " + name;
        |        return greeting;
        |    }
        |}
        |""".trimMargin()

    @BeforeTest
    fun allCuts() = cutPoints(true)

    @AfterTest
    fun randomCuts() = cutPoints(false)

    private fun split(splitter: Splitter, source: String, strategy: SplittingStrategy): List<Split> {
        val file = Files.createTempFile("source", ".txt").apply { writeText(source) }
        val splits = splitter.splitFile(file, SplittingConfiguration.File(listOf(strategy), splitsPerFile = -1, seed = 1))
        // Every split has to rebuild the original text, so no character is lost or repeated at a
        // cut.
        splits.forEach { assertEquals(source, it.parts.prefix + it.parts.middle + it.parts.suffix) }
        return splits
    }

    private fun check(splitter: Splitter, source: String) {
        // Only the prefixes matter here, because the checks look at where each cut falls.
        val middleOfLine = split(splitter, source, SplittingStrategy.MiddleOfLine).map { it.parts.prefix }
        // Word starts inside the comment are cut points
        assertTrue(middleOfLine.any { it.endsWith("// Greets the ") })
        assertTrue(middleOfLine.any { it.endsWith("greeting = ") })

        val middleOfToken = split(splitter, source, SplittingStrategy.MiddleOfToken)
        assertTrue(middleOfToken.isNotEmpty())
        middleOfToken.forEach {
            // Neither side of a middle-of-token cut is whitespace, so the cut always lands inside
            // a token.
            assertTrue(!it.parts.prefix.last().isWhitespace() && !(it.parts.middle + it.parts.suffix).first().isWhitespace())
        }
        // A cut inside the word Greets shows that tokens inside comments are split too.
        assertTrue(middleOfToken.any { it.parts.prefix.endsWith("// Gre") })
    }

    @Test
    fun `kotlin middle-of-line and middle-of-token splits cut at words and inside tokens`() = check(KotlinSplitter, kotlinSource)

    @Test
    fun `java middle-of-line and middle-of-token splits cut at words and inside tokens`() = check(JavaSplitter, javaSource)
}
