/*
 * Records a WithBody cut point for each with statement, handing both the range lookup and the
 * insertion to the shared cutBody helper.
 */
package ai.grazie.code.features.python.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.CutPointCollector
import ai.grazie.code.features.python.cli.completion.splitting.PythonGrammarBasedSplitter.Strategy
import ai.grazie.code.features.python.completion.PythonParser
import ai.grazie.code.features.python.completion.PythonParserBaseListener
import org.antlr.v4.runtime.CommonTokenStream

class PythonWithBodyListener(private val tokenStream: CommonTokenStream) : PythonParserBaseListener(), CutPointCollector {

    override val cutPoints: MutableList<CutPoint> = ArrayList()

    /**
     * The helper receives this listener's cutPoints list and appends to it directly; a null
     * context is passed through as it is.
     */
    override fun enterWith_stmt(ctx: PythonParser.With_stmtContext?) {
        cutBody(ctx, tokenStream, cutPoints, Strategy.WithBody)
    }
}
