/*
 * Checks which line-beginning cuts the indentation-based splitter makes in a short indented text
 * that ends with a lone closing brace.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.features.common.cli.completion.splitting.SplittingConfiguration
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import org.junit.jupiter.api.Test
import kotlin.test.assertEquals

class IndentBasedSplitterTest {
    private val text = "def f(x):\n    if x:\n        return 1\n    return 2\n}\n"

    @Test
    fun `line beginnings cut to the line end, except before a deeper block and on a lone symbol`() {
        val cuts = IndentBasedSplitter.createAllCuts(
            text,
            SplittingConfiguration.File(listOf(SplittingStrategy.LineBeginning), seed = 1, endStrategy = SplittingEndStrategy.CurrentLine),
        )

        // Of the five lines, the def and if lines each open a deeper block and the last line is a
        // lone }, so only the two return lines remain. trimEnd removes the line ending that the
        // CurrentLine end includes.
        assertEquals(listOf("return 1", "return 2"), cuts.map { text.substring(it.start, it.endExclusive).trimEnd() })
    }
}
