/*
 * Adds a WhileBody cut point for each while statement reached in the walk. The range comes from
 * the statement's cutBody extension.
 */
package ai.grazie.code.features.python.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.CutPointCollector
import ai.grazie.code.features.python.cli.completion.splitting.PythonGrammarBasedSplitter.Strategy
import ai.grazie.code.features.python.completion.PythonParser
import ai.grazie.code.features.python.completion.PythonParserBaseListener
import org.antlr.v4.runtime.CommonTokenStream

class PythonWhileBodyListener(private val tokenStream: CommonTokenStream) : PythonParserBaseListener(), CutPointCollector {

    override val cutPoints: MutableList<CutPoint> = ArrayList()

    /**
     * A null context or a range that cannot be found returns early, leaving cutPoints unchanged.
     */
    override fun enterWhile_stmt(ctx: PythonParser.While_stmtContext?) {
        val (start, end) = ctx?.cutBody(tokenStream) ?: return

        cutPoints.add(createCutPoint(start, end, Strategy.WhileBody))
    }
}
