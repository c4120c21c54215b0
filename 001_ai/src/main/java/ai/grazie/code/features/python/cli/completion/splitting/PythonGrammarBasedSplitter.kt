/*
 * Turns Python source text into completion cut points by lexing and parsing it with the ANTLR
 * grammar, then walking the tree with one listener chosen per strategy. createAllCuts runs
 * createCuts once for each configured strategy and joins the results. createCuts builds a fresh
 * lexer, token stream and parser, picks a listener, walks the tree and returns the cuts that
 * listener gathered. The nested Strategy enum adds Python-specific grammar strategies alongside
 * the shared ones.
 */
package ai.grazie.code.features.python.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.CutPointCollector
import ai.grazie.code.features.common.cli.completion.splitting.SplittingConfiguration
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.TextSplitter
import ai.grazie.code.features.python.completion.PythonLexer
import ai.grazie.code.features.python.completion.PythonParser
import ai.grazie.code.features.python.completion.PythonParserBaseListener
import ai.grazie.code.files.model.Language
import kotlin.random.Random
import org.antlr.v4.runtime.CharStreams
import org.antlr.v4.runtime.CommonTokenStream
import org.antlr.v4.runtime.tree.ParseTreeWalker
import org.jetbrains.annotations.VisibleForTesting

class PythonGrammarBasedSplitter : TextSplitter {

    companion object {
        val language: Language = Language.Python
    }

    /**
     * Each strategy lexes and parses the whole text again from scratch. The cuts come back grouped
     * by strategy, in the configuration's order. splitsPerFile is passed on per strategy, so it
     * does not bound the combined list.
     */
    @VisibleForTesting
    override fun createAllCuts(text: String, configuration: SplittingConfiguration.File) =
        configuration.strategies.flatMap { strategy ->
            createCuts(
                text,
                strategy,
                configuration.fastForwardNewlines,
                configuration.endStrategy,
                configuration.random,
                configuration.randomLineStrategyIntervalMax,
                configuration.splitsPerFile
            )
        }

    /**
     * Grammar listeners receive only the token stream. So random, endStrategy, splitsPerFile and
     * randomLineStrategyIntervalMax affect only the three line-based strategies.
     */
    fun createCuts(
        text: String,
        strategy: SplittingStrategy,
        fastForwardNewlines: Boolean = false,
        endStrategy: SplittingEndStrategy? = null,
        random: Random,
        randomLineStrategyIntervalMax: Int = 10,
        splitsPerFile: Int = Int.MAX_VALUE
    ): List<CutPoint> {
        // Passing true fails here with IllegalArgumentException before any lexing happens.
        require(fastForwardNewlines == false) {
            "Unsupported value for fastForwardNewlines argument (true)"
        }

        // The lexer, token stream and parser share one buffer, and each listener gets the same
        // tokenStream so it can read the tokens of the tree being walked.
        val lexer = PythonLexer(CharStreams.fromString(text))
        val tokenStream = CommonTokenStream(lexer)
        val parser = PythonParser(tokenStream)
        // Both shared SplittingStrategy members and this class's own Strategy entries are matched
        // here. Any other strategy throws IllegalArgumentException.
        val listener: PythonParserBaseListener = when (strategy) {
            SplittingStrategy.BlockBeginning -> PythonBlockListener(tokenStream)
            Strategy.FunctionBody -> PythonFunctionBodyListener(tokenStream)
            Strategy.FunctionName -> PythonFunctionNameListener(tokenStream)
            Strategy.ClassBody -> PythonClassBodyListener(tokenStream)
            Strategy.ForBody -> PythonForBodyListener(tokenStream)
            Strategy.IfBody -> PythonIfBodyListener(tokenStream)
            Strategy.TryBody -> PythonTryBodyListener(tokenStream)
            Strategy.WithBody -> PythonWithBodyListener(tokenStream)
            Strategy.WhileBody -> PythonWhileBodyListener(tokenStream)
            // If no endStrategy is given, these three fall back to All.
            SplittingStrategy.LineBeginning,
            SplittingStrategy.MiddleOfToken,
            SplittingStrategy.MiddleOfLine -> {
                PythonFastLineStrategiesListener(
                    tokenStream,
                    endStrategy ?: SplittingEndStrategy.All,
                    random,
                    splitsPerFile,
                    strategy,
                    randomLineStrategyIntervalMax
                )
            }
            else -> throw IllegalArgumentException("Unsupported splitting strategy: $strategy")
        }
        // Calling root() performs the parse. The walker then visits nodes depth-first and fires
        // the enter callbacks that append cut points to the listener.
        ParseTreeWalker().walk(listener, parser.root())
        // This cast requires every listener chosen above to also implement CutPointCollector. The
        // result is the list that listener built during the walk.
        return (listener as CutPointCollector).cutPoints
    }

    /**
     * id is the constant's name, and internal is the negation of isExposedViaCli.
     */
    enum class Strategy(
        override val description: String,
        val isExposedViaCli: Boolean = true
    ) : SplittingStrategy {
        FunctionBody("Middle includes function body from the beginning till the end", isExposedViaCli = false),
        ClassBody(
            "Middle includes class body from the beginning of the first function except `__init__` till the end",
            isExposedViaCli = false
        ),
        ForBody("Middle includes for-loop body", isExposedViaCli = false),
        IfBody("Middle includes if/elif/else from the body start till the end of if", isExposedViaCli = false),
        TryBody("Middle includes try from the body start till the end of try", isExposedViaCli = false),
        WithBody("Middle includes with statement body", isExposedViaCli = false),
        WhileBody("Middle includes while/else from the body start till the end of while", isExposedViaCli = false),
        /**
         * This is the only constant that keeps the default isExposedViaCli of true.
         */
        FunctionName("Middle starts from the beginning of function name and spans till the end of function body");

        override val id: String
            get() = this.name

        override val internal: Boolean
            get() = !isExposedViaCli
    }
}
