/*
 * For each class met during a parse-tree walk, adds a cut point spanning the class body from the
 * statement after __init__, or else from the first nested def or class, to the body end. Callers
 * read cutPoints after the walk.
 */
package ai.grazie.code.features.python.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.CutPointCollector
import ai.grazie.code.features.python.cli.completion.splitting.PythonGrammarBasedSplitter.Strategy
import ai.grazie.code.features.python.completion.PythonParser
import ai.grazie.code.features.python.completion.PythonParser.Class_or_func_def_stmtContext
import ai.grazie.code.features.python.completion.PythonParserBaseListener
import org.antlr.v4.runtime.CommonTokenStream
import org.antlr.v4.runtime.ParserRuleContext

internal class PythonClassBodyListener(
    private val tokenStream: CommonTokenStream,
) : PythonParserBaseListener(), CutPointCollector {
    override val cutPoints = mutableListOf<CutPoint>()

    // classdef: 'class' NAME [arglist] ':' suite;
    override fun enterClassdef(ctx: PythonParser.ClassdefContext?) {
        if (ctx == null) return
        // The suite is taken as the class's last child; a class whose last child is not a suite
        // yields no cut.
        val classStatements = ctx.children.lastOrNull() as? PythonParser.SuiteContext ?: return
        val start = getStartOfFirstStatementAfterInit(classStatements, tokenStream)
            ?: getClassBodyStart(ctx)
            ?: return
        val end = getBodyEndIndex(ctx, tokenStream) ?: return

        // Kotlin assert only checks when the JVM runs with assertions enabled; an equal start and
        // end leaves nothing to cut and is skipped.
        assert(start <= end) { "Cut start should be less or equal than cut end" }
        if (start == end) return
        cutPoints.add(createCutPoint(start, end, Strategy.ClassBody))
    }

    // Start of the first nested function or class definition in the class body
    private fun getClassBodyStart(ctx: ParserRuleContext): Int? {
        return ctx.children.filterIsInstance<PythonParser.SuiteContext>().firstOrNull()
            ?.children
            ?.find { it is PythonParser.StmtContext && it.children.firstOrNull() is Class_or_func_def_stmtContext }
            ?.let { it as? ParserRuleContext }
            ?.start
            ?.startIndex
    }

    private fun getStartOfFirstStatementAfterInit(
        classStatements: PythonParser.SuiteContext,
        tokenStream: CommonTokenStream
    ): Int? {
        // Searches only direct statements of the class suite whose wrapper's first child is a
        // funcdef; the first __init__ found is used.
        val initFunction = classStatements.children.asSequence()
            .filterIsInstance<PythonParser.StmtContext>()
            .mapNotNull { it.getChild(0) }
            .filterIsInstance<Class_or_func_def_stmtContext>()
            .mapNotNull { it.getChild(0) }
            .filterIsInstance<PythonParser.FuncdefContext>()
            .firstOrNull { it.name().NAME().text == "__init__" }
            ?: return null

        val initStatementIndex = initFunction.let {
            // The funcdef's grandparent is the statement in the suite, and its index there locates
            // the next sibling: __init__ at child 2 means child 3 is tried.
            val initStatement = it.parent?.parent
            (initStatement?.parent as? PythonParser.SuiteContext)?.children?.indexOf(initStatement)!!
        }
        // ANTLR getChild returns null past the last child, so when __init__ is the final statement
        // the cut starts at the end of __init__'s body instead.
        return (classStatements.getChild(initStatementIndex + 1) as? PythonParser.StmtContext)
            ?.start
            ?.let { getStartIndex(it, tokenStream) }
            ?: getBodyEndIndex(initFunction, tokenStream)
    }
}
