/*
 * Collects a FunctionName cut point per function definition, skipping those isInit flags, that
 * reaches from the function's name to the end of its body, so the name, parameters, any return
 * annotation and the body are cut together.
 */
package ai.grazie.code.features.python.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.CutPointCollector
import ai.grazie.code.features.python.cli.completion.splitting.PythonGrammarBasedSplitter.Strategy
import ai.grazie.code.features.python.completion.PythonParser
import ai.grazie.code.features.python.completion.PythonParserBaseListener
import org.antlr.v4.runtime.CommonTokenStream

internal class PythonFunctionNameListener(
    private val tokenStream: CommonTokenStream,
) : PythonParserBaseListener(), CutPointCollector {
    override val cutPoints = mutableListOf<CutPoint>()

    // funcdef: [decorators] 'def' NAME parameters ['->' test] ':' suite;
    override fun enterFuncdef(ctx: PythonParser.FuncdefContext?) {
        if (ctx == null || isInit(ctx)) return
        // firstNotNullOf throws if no child is a NameContext; the cut start is then resolved from
        // the name's first token.
        val name = ctx.children.firstNotNullOf { it as? PythonParser.NameContext }
        val start = getStartIndex(name.start!!, tokenStream)
        val end = getBodyEndIndex(ctx, tokenStream) ?: return
        cutPoints.add(createCutPoint(start, end, Strategy.FunctionName))
    }
}
