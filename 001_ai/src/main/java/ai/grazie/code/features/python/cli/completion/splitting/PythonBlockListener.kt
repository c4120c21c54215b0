/*
 * Forwards parse-tree enter events for function, class, for, if/elif/else, try, with and while
 * statements to one listener per construct, all built on the same token stream. It then merges
 * their cut points on demand. The tree walker must be given this listener, because the
 * per-construct listeners only receive the events it forwards.
 */
package ai.grazie.code.features.python.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.CutPointCollector
import ai.grazie.code.features.python.completion.PythonParser
import ai.grazie.code.features.python.completion.PythonParserBaseListener
import org.antlr.v4.runtime.CommonTokenStream

class PythonBlockListener(
    tokenStream: CommonTokenStream
) : PythonParserBaseListener(), CutPointCollector {
    private val functionListener =
        PythonFunctionBodyListener(tokenStream)
    private val classListener =
        PythonClassBodyListener(tokenStream)
    private val forListener =
        PythonForBodyListener(tokenStream)
    private val ifListener =
        PythonIfBodyListener(tokenStream)
    private val tryListener =
        PythonTryBodyListener(tokenStream)
    private val withListener =
        PythonWithBodyListener(tokenStream)

    private val whileListener =
        PythonWhileBodyListener(tokenStream)

    /**
     * Rebuilt on every read by joining each sub-listener's points in a fixed order (function,
     * class, for, if, try, with, while). Adding to the returned list therefore never reaches the
     * sub-listeners.
     */
    override val cutPoints: MutableList<CutPoint>
        get() =
        listOf<CutPointCollector>(
            functionListener,
            classListener,
            forListener,
            ifListener,
            tryListener,
            withListener,
            whileListener
        ).flatMap {
            it.cutPoints
        }.toMutableList()

    /**
     * Only enter events are forwarded, and exit callbacks keep the base class's behaviour.
     */
    override fun enterFuncdef(ctx: PythonParser.FuncdefContext?) =
        functionListener.enterFuncdef(ctx)

    override fun enterClassdef(ctx: PythonParser.ClassdefContext?) =
        classListener.enterClassdef(ctx)

    override fun enterFor_stmt(ctx: PythonParser.For_stmtContext?) =
        forListener.enterFor_stmt(ctx)

    override fun enterIf_stmt(ctx: PythonParser.If_stmtContext?) =
        ifListener.enterIf_stmt(ctx)

    /**
     * Elif and else clauses go to the same listener as if, so one listener handles every branch of
     * the chain.
     */
    override fun enterElif_clause(ctx: PythonParser.Elif_clauseContext?) =
        ifListener.enterElif_clause(ctx)

    override fun enterElse_clause(ctx: PythonParser.Else_clauseContext?) =
        ifListener.enterElse_clause(ctx)

    override fun enterTry_stmt(ctx: PythonParser.Try_stmtContext?) =
        tryListener.enterTry_stmt(ctx)

    override fun enterWith_stmt(ctx: PythonParser.With_stmtContext?) =
        withListener.enterWith_stmt(ctx)

    override fun enterWhile_stmt(ctx: PythonParser.While_stmtContext?) =
        whileListener.enterWhile_stmt(ctx)
}
