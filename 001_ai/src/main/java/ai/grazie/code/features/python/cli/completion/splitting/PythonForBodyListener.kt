/*
 * Collects a ForBody cut point for each for statement reached while a parse-tree walk visits this
 * listener, nested loops included.
 */
package ai.grazie.code.features.python.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.CutPointCollector
import ai.grazie.code.features.python.cli.completion.splitting.PythonGrammarBasedSplitter.Strategy
import ai.grazie.code.features.python.completion.PythonParser
import ai.grazie.code.features.python.completion.PythonParserBaseListener
import org.antlr.v4.runtime.CommonTokenStream

internal class PythonForBodyListener(
    private val tokenStream: CommonTokenStream,
) : PythonParserBaseListener(), CutPointCollector {
    override val cutPoints = mutableListOf<CutPoint>()

    //for_stmt: 'for' exprlist 'in' testlist ':' suite ['else' ':' suite]
    override fun enterFor_stmt(ctx: PythonParser.For_stmtContext?) {
        // Cutting is delegated to the shared cutBody helper, which receives this listener's
        // cutPoints and the token stream used to resolve indices.
        cutBody(ctx, tokenStream, cutPoints, Strategy.ForBody)
    }
}
