/*
 * Collects IfBody cut points from each if statement and from each of its elif and else clauses.
 * One if chain can therefore yield several cuts, and nested ifs add their own.
 */
package ai.grazie.code.features.python.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.CutPointCollector
import ai.grazie.code.features.python.cli.completion.splitting.PythonGrammarBasedSplitter.Strategy
import ai.grazie.code.features.python.completion.PythonParser
import ai.grazie.code.features.python.completion.PythonParserBaseListener
import org.antlr.v4.runtime.CommonTokenStream

/**
 * Cuts pile up across the whole walk, so each text needs a fresh instance.
 */
class PythonIfBodyListener(private val tokenStream: CommonTokenStream) : PythonParserBaseListener(), CutPointCollector {

    override val cutPoints: MutableList<CutPoint> = ArrayList()

    /**
     * A null context, or a null range from cutBody, skips the statement without adding a cut.
     */
    override fun enterIf_stmt(ctx: PythonParser.If_stmtContext?) {
        val (start, end) = ctx?.cutBody(tokenStream) ?: return

        cutPoints.add(createCutPoint(start, end, Strategy.IfBody))
    }

    /**
     * Start and end are found separately; if either is null, the clause is skipped.
     */
    override fun enterElif_clause(ctx: PythonParser.Elif_clauseContext?) {
        val bodyStartIndex = ctx?.let { getBodyStartIndex(it, tokenStream) } ?: return
        val bodyEndIndex = getBodyEndIndex(ctx, tokenStream) ?: return

        cutPoints.add(createCutPoint(bodyStartIndex, bodyEndIndex, Strategy.IfBody))
    }

    /**
     * The shared helper adds the cut itself, tagged IfBody.
     */
    override fun enterElse_clause(ctx: PythonParser.Else_clauseContext?) {
        cutBody(ctx, tokenStream, cutPoints, Strategy.IfBody)
    }
}
