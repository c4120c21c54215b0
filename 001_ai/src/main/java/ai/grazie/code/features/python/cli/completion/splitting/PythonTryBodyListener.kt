/*
 * Adds one TryBody cut point for each try statement met during the tree walk, nested ones
 * included.
 */
package ai.grazie.code.features.python.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.CutPointCollector
import ai.grazie.code.features.python.cli.completion.splitting.PythonGrammarBasedSplitter.Strategy
import ai.grazie.code.features.python.completion.PythonParser
import ai.grazie.code.features.python.completion.PythonParserBaseListener
import org.antlr.v4.runtime.CommonTokenStream

/**
 * The list grows over a single walk and is read afterwards by createCuts.
 */
class PythonTryBodyListener(private val tokenStream: CommonTokenStream) : PythonParserBaseListener(), CutPointCollector {

    override val cutPoints: MutableList<CutPoint> = ArrayList()

    /**
     * A null context, or a body range that cannot be found, adds nothing. Unlike the other
     * listeners, this one builds the cut point with the constructor directly.
     */
    override fun enterTry_stmt(ctx: PythonParser.Try_stmtContext?) {
        val (start, end) = ctx?.cutBody(tokenStream) ?: return

        cutPoints.add(CutPoint(start, end, Strategy.TryBody))
    }
}
