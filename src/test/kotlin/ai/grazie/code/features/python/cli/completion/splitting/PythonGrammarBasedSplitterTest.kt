/*
 * Checks PythonGrammarBasedSplitter.createCuts on a sample module that holds a class with methods
 * and a function with for, if/elif/else, while, try, with and a multi-line call. middles turns
 * each cut into its text from start to endExclusive, with a fixed Random(1) seed. Each Strategy
 * cuts the bodies of one block kind. BlockBeginning must give the per-kind lists joined in one
 * fixed order, and LineBeginning with the CurrentLine end must cut every non-blank line.
 */
package ai.grazie.code.features.python.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.python.cli.completion.splitting.PythonGrammarBasedSplitter.Strategy
import kotlin.random.Random
import kotlin.test.Test
import kotlin.test.assertEquals

class PythonGrammarBasedSplitterTest {
    private val source = """
        |import os
        |
        |
        |class Point:
        |    ""${'"'}A point.""${'"'}
        |
        |    def __init__(self, x):
        |        self.x = x
        |
        |    def norm(self):
        |        return abs(self.x)  # length
        |
        |
        |def walk(items):
        |    for item in items:
        |        if item > 0:
        |            print(item)
        |        elif item < 0:
        |            pass
        |        else:
        |            continue
        |    while items:
        |        items.pop()
        |    try:
        |        os.remove("a")
        |    except OSError:
        |        pass
        |    with open("f") as f:
        |        data = f.read(
        |            10)
        |    return data
        |""".trimMargin()

    /**
     * endStrategy defaults to null, which leaves the end of each cut to the splitter.
     */
    private fun middles(strategy: SplittingStrategy, end: SplittingEndStrategy? = null): List<String> =
        PythonGrammarBasedSplitter().createCuts(source, strategy, endStrategy = end, random = Random(1))
            .map { source.substring(it.start, it.endExclusive) }

    private val norm = "return abs(self.x)  # length"
    /**
     * This is everything after the first indent of walk's body, with the final newline trimmed. A
     * body cut ends at its last statement and never includes the newline after it.
     */
    private val walkBody = source.substringAfter("def walk(items):\n    ").trimEnd()
    /**
     * An if body cut runs through the whole rest of its elif/else chain.
     */
    private val ifBody = "print(item)\n        elif item < 0:\n            pass\n        else:\n            continue"

    @Test
    fun `each block listener cuts the bodies of its block kind`() {
        // __init__ yields no function body cut here; only norm and walk do.
        assertEquals(listOf(norm, walkBody), middles(Strategy.FunctionBody))
        assertEquals(listOf("norm(self):\n        $norm", "walk(items):\n    $walkBody"), middles(Strategy.FunctionName))
        assertEquals(listOf("def norm(self):\n        $norm"), middles(Strategy.ClassBody))
        assertEquals(listOf(source.substringAfter("in items:\n        ").substringBefore("\n    while")), middles(Strategy.ForBody))
        // There are three cuts: the if body through the end of the chain, the elif body through
        // the else, and the else body alone.
        assertEquals(listOf(ifBody, "pass\n        else:\n            continue", "continue"), middles(Strategy.IfBody))
        assertEquals(listOf("items.pop()"), middles(Strategy.WhileBody))
        // The try body cut extends through its except clause.
        assertEquals(listOf("os.remove(\"a\")\n    except OSError:\n        pass"), middles(Strategy.TryBody))
        assertEquals(listOf("data = f.read(\n            10)"), middles(Strategy.WithBody))
        assertEquals(
            listOf(Strategy.FunctionBody, Strategy.ClassBody, Strategy.ForBody, Strategy.IfBody, Strategy.TryBody, Strategy.WithBody, Strategy.WhileBody)
                .flatMap { middles(it) },
            middles(SplittingStrategy.BlockBeginning)
        )
    }

    @Test
    fun `line beginning cuts every code line to its end`() {
        // Lines are trimmed and blank ones dropped. Comparing sets ignores order and the repeated
        // pass, and the trailing comment stays part of its line.
        val lines = source.lines().map { it.trim() }.filter { it.isNotEmpty() }
        val middles = middles(SplittingStrategy.LineBeginning, SplittingEndStrategy.CurrentLine)
        assertEquals(lines.toSet(), middles.toSet())
    }

    @Test
    fun `a function body passes over its docstring and ends at its last statement without a final newline`() {
        // The docstring is passed over, and the statement that spans two lines is cut up to its
        // closing bracket.
        val text = "def f():\n    \"\"\"Doc.\"\"\"\n    y = [1,\n         2]"
        val cut = PythonGrammarBasedSplitter().createCuts(text, Strategy.FunctionBody, random = Random(1)).single()
        assertEquals("y = [1,\n         2]", text.substring(cut.start, cut.endExclusive))
    }
}
