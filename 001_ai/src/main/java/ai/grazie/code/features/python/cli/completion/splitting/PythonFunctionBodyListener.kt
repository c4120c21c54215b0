/*
 * Collects a FunctionBody cut point for every function definition a parse-tree walk enters, except
 * those isInit flags, whose bodies are not cut here.
 */
package ai.grazie.code.features.python.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.CutPointCollector
import ai.grazie.code.features.python.cli.completion.splitting.PythonGrammarBasedSplitter.Strategy
import ai.grazie.code.features.python.completion.PythonParser
import ai.grazie.code.features.python.completion.PythonParserBaseListener
import org.antlr.v4.runtime.CommonTokenStream

internal class PythonFunctionBodyListener(
    private val tokenStream: CommonTokenStream,
) : PythonParserBaseListener(), CutPointCollector {
    override val cutPoints = mutableListOf<CutPoint>()

    // funcdef: [decorators] 'def' NAME parameters ['->' test] ':' suite;
    override fun enterFuncdef(ctx: PythonParser.FuncdefContext?) {
        // Null contexts and isInit matches return before cutBody, leaving cutPoints untouched for
        // them; nested functions are visited separately by the walk.
        if (ctx == null || isInit(ctx)) return
        cutBody(ctx, tokenStream, cutPoints, Strategy.FunctionBody)
    }
}
