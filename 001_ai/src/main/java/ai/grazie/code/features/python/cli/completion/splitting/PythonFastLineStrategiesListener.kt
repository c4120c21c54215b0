/*
 * Turns a parsed Python file into a capped list of random cut points, each a start and end offset.
 * As an ANTLR listener, it caches the file's token lines and whole-file block info on entering the
 * file. On entering each function, class, for, if, try, while or with statement, it records which
 * statement owns each token of its body. Cuts are generated on exiting the file, so the enter
 * callbacks must run first. Starts come from shuffled lines or tokens per beginStrategy, ends from
 * the current line, a nearby later line or the enclosing body per endStrategy, until splitsPerFile
 * cuts exist.
 */
package ai.grazie.code.features.python.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.CutPointCollector
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.python.completion.PythonParser
import ai.grazie.code.features.python.completion.PythonParserBaseListener
import kotlin.random.Random
import org.antlr.v4.runtime.CommonTokenStream
import org.antlr.v4.runtime.ParserRuleContext
import org.antlr.v4.runtime.Token

/**
 * All shuffles and offset choices made in this class draw from random.
 */
internal class PythonFastLineStrategiesListener(
    private val tokenStream: CommonTokenStream,
    private var endStrategy: SplittingEndStrategy = SplittingEndStrategy.All,
    private val random: Random,
    private val splitsPerFile: Int,
    private val beginStrategy: SplittingStrategy,
    private val randomLineStrategyIntervalMax: Int
) : PythonParserBaseListener(), CutPointCollector {
    /**
     * Filled only from exitFile_input; its size is what every cap check compares against
     * splitsPerFile.
     */
    override val cutPoints: MutableList<CutPoint> = mutableListOf()
    /**
     * Maps a token index to the innermost recorded statement whose body covers it: an outer
     * statement is entered before its nested ones, so nested bodies overwrite the outer entries.
     * Tokens outside any such body have no entry.
     */
    private val tokenIndexToContext: MutableMap<Int, ParserRuleContext?> = mutableMapOf()
    private var fullFileLines: List<List<FixedToken>> = emptyList()
    private var fileInputContext: PythonParser.File_inputContext? = null
    private var fullFileBlockInfo: BlockInfo? = null
    private var lastNewlines: List<Token> = emptyList()

    override fun enterFile_input(ctx: PythonParser.File_inputContext?) {
        if (ctx == null) return
        val tokens: List<Token> = tokenStream.tokens
        // groupBy keeps lines in the order they first appear in the token stream, so fullFileLines
        // follows source order.
        val lineNumToLine: Map<Int, List<Token>> = tokens.groupBy { it.line }
        fullFileLines = processDocstringsAndComments(lineNumToLine.values.toList())
        val nonWhitespaceLines = fullFileLines.filter { line ->
            line.any { token -> token.type !in whitespaceTokens }
        }

        fileInputContext = ctx
        lastNewlines = getLastNewlines(tokenStream)
        // The whole file is treated as a level-0 block starting at the first token; with an empty
        // stream fullFileBlockInfo stays null and no whole-file random-line ends are produced.
        tokenStream.tokens.firstOrNull()?.let { firstToken ->
            fullFileBlockInfo = BlockInfo(nonWhitespaceLines, 0, firstToken.tokenIndex, tokenStream.tokens.firstOrNull() ?: return)
        }
    }

    private fun addTokenMiddleCuts() {
        fun getStartToken(line: List<FixedToken>, allTokens: FixedToken): Int? {
            val token = allTokens.takeIf(FixedToken::middleTokenCutPossible)
            // Picks an offset after the token's first character, up to its stop index: startIndex
            // 10 and stopIndex 14 give nextInt(1, 5), so the start is 11 to 14. Tokens failing
            // middleTokenCutPossible give null and are skipped.
            return token?.startIndex?.let { it + random.nextInt(1, allTokens.stopIndex - it + 1) }
        }

        fun getShuffledIndexes(): Sequence<Pair<List<FixedToken>, FixedToken>> {
            val allTokens = fullFileLines.asSequence()
                .mapIndexed { lineNum, line ->
                    line.map { lineNum to it }
                }.flatten()
            // Every token of the file is paired with its whole line, so the end strategies can
            // work on that line.
            return allTokens
                .map { (lineNum, token) -> fullFileLines[lineNum] to token }
                .shuffled(random)
        }

        addCuts(::getShuffledIndexes, ::getStartToken)
    }

    private fun addLineBeginningOrLineMiddleCuts() {
        fun getStartToken(line: List<FixedToken>, allTokens: FixedToken): Int? {
            val cleanBeginningLine = line.dropWhile { token -> token.type in whitespaceTokens }
            val cleanAllLine = cleanBeginningLine.dropLastWhile { token -> token.type in whitespaceTokens }

            return when (beginStrategy) {
                SplittingStrategy.LineBeginning -> getBeginningOfLine(cleanAllLine)
                SplittingStrategy.MiddleOfLine -> getRandomMiddleOfLine(cleanAllLine, random)
                else -> null
            }
        }

        fun getShuffledIndexes(): Sequence<Pair<List<FixedToken>, FixedToken>> {
            // Empty lines are dropped after shuffling, and each line's first token supplies the
            // line number used by the random-line end.
            return fullFileLines.asSequence().shuffled(random)
                .filter { it.isNotEmpty() }
                .map { it to it.first() }
        }

        addCuts(::getShuffledIndexes, ::getStartToken)
    }

    private fun addCuts(
        getShuffledElements: () -> Sequence<Pair<List<FixedToken>, FixedToken>>,
        getStartIndex: (List<FixedToken>, FixedToken) -> Int?,
    ) {
        // takeWhile is lazy, so the cap is rechecked before each element is drawn and drawing
        // stops once splitsPerFile cuts exist.
        val elements = getShuffledElements()
            .takeWhile { cutPoints.size < splitsPerFile }
        for ((line, token) in elements) {
            val start = getStartIndex(line, token) ?: continue
            val ends = mutableListOf<Int?>()

            // The enclosing statement is looked up by the line's last token; null means that token
            // lies outside every recorded body.
            val context = line.lastOrNull()?.token?.tokenIndex?.let(tokenIndexToContext::get)
            when (endStrategy) {
                SplittingEndStrategy.All -> {
                    ends += getEndCurrentLine(line)
                    // With neither an enclosing statement nor a file context, continue drops the
                    // whole element, including the current-line end already collected.
                    ends += getEndRandomLine(context ?: fileInputContext ?: continue, token.token.line)
                    context?.let { ends += getBodyEndIndex(it, tokenStream) }
                }
                SplittingEndStrategy.CurrentLine -> ends += getEndCurrentLine(line)
                SplittingEndStrategy.Block -> context?.let { ends += getBodyEndIndex(it, tokenStream) }
                SplittingEndStrategy.RandomLine -> {
                    ends += getEndRandomLine(context ?: fileInputContext ?: continue, token.token.line)
                }
                else -> {}
            }
            // One start can yield up to three cut points, one per end, each still subject to the
            // cap.
            for (end in ends.filterNotNull()) {
                if (cutPoints.size < splitsPerFile) {
                    cutPoints += createCutPoint(start, end, beginStrategy, endStrategy)
                }
            }
        }
    }

    private fun getEndCurrentLine(line: List<FixedToken>): Int? {
        val cleanBeginningLine = line.dropWhile { token -> token.type in whitespaceTokens }
        // Leading whitespace is skipped before finding the line end, and one is added to the index
        // that getEndOfLine returns.
        return getEndOfLine(cleanBeginningLine, null)?.second?.plus(1)
    }

    private fun getEndRandomLine(context: ParserRuleContext, startLine: Int): Int? =
        getAllEndsRandomLine(context, startLine).randomOrNull(random)

    /**
     * Other begin strategies produce no cuts at all.
     */
    override fun exitFile_input(ctx: PythonParser.File_inputContext?) {
        if (ctx == null) return

        when (beginStrategy) {
            SplittingStrategy.MiddleOfToken -> addTokenMiddleCuts()
            SplittingStrategy.LineBeginning, SplittingStrategy.MiddleOfLine -> addLineBeginningOrLineMiddleCuts()
            else -> {}
        }
    }

    private fun updateContextInfo(ctx: ParserRuleContext?) {
        if (ctx == null) return
        val start: Token? = getBodyStart(ctx, true)
        if (start == null) return
        val end: Token? = getBodyEnd(ctx, tokenStream)

        if (end == null) return
        // Marks every token from body start to body end inclusive; a statement whose body start or
        // end is not found is not recorded.
        tokenStream.getTokens(start.tokenIndex, end.tokenIndex)
            .forEach { token ->
                tokenIndexToContext[token.tokenIndex] = ctx
            }
    }

    override fun enterFuncdef(ctx: PythonParser.FuncdefContext?) = updateContextInfo(ctx)

    override fun enterClassdef(ctx: PythonParser.ClassdefContext?) = updateContextInfo(ctx)

    override fun enterFor_stmt(ctx: PythonParser.For_stmtContext?) = updateContextInfo(ctx)

    override fun enterIf_stmt(ctx: PythonParser.If_stmtContext?) = updateContextInfo(ctx)

    override fun enterTry_stmt(ctx: PythonParser.Try_stmtContext?) = updateContextInfo(ctx)

    override fun enterWhile_stmt(ctx: PythonParser.While_stmtContext?) = updateContextInfo(ctx)

    override fun enterWith_stmt(ctx: PythonParser.With_stmtContext?) = updateContextInfo(ctx)

    private fun getBlockRandomLineEnds(
        nonEmptyLines: List<List<FixedToken>>,
        level: Int? = null
    ): List<Pair<Int, FixedToken>> {
        val endsRL = mutableListOf<Pair<Int, FixedToken>>()
        nonEmptyLines.forEachIndexed { index, line ->
            val cleanBeginningLine = line.dropWhile { it.type in whitespaceTokens }
            val cleanAllLine = cleanBeginningLine.dropLastWhile { it.type in whitespaceTokens }
            if (cleanAllLine.isEmpty()) return@forEachIndexed

            // For the last line, the following line is built from the trailing tokens of type 98
            // in lastNewlines.
            val nextLine = if (index != nonEmptyLines.size - 1) {
                nonEmptyLines[index + 1]
            } else {
                lastNewlines.takeLastWhile { it.type == 98 }
                    .map { FixedToken(it) }
            }

            val (possibleEndToken, possibleEndIndex) = getEndOfLine(cleanBeginningLine, null) ?: return@forEachIndexed

            if (endStrategy == SplittingEndStrategy.RandomLine || endStrategy == SplittingEndStrategy.All) {
                val cleanNextLine = nextLine.dropWhile { it.type in whitespaceTokens }
                // A line's end counts only if levelFilter accepts the following line for this
                // block's level; the stored end is one past getEndOfLine's index.
                if (levelFilter(cleanNextLine, level)) {
                    endsRL += (possibleEndIndex + 1) to possibleEndToken
                }
            }
        }

        return endsRL
    }

    private fun getAllEndsRandomLine(ctx: ParserRuleContext, startLine: Int): List<Int> {
        val resultList = mutableListOf<Int>()
        var parent: ParserRuleContext? = ctx
        // Walks from the given statement outward through its parents up to the file input; the
        // size check runs before each block, so one block can push the total past
        // randomLineStrategyIntervalMax.
        while (resultList.size < randomLineStrategyIntervalMax && parent != null) {
            val blockInfo = when (parent) {
                is PythonParser.File_inputContext -> fullFileBlockInfo
                else -> getBlockInfo(parent, tokenStream)
            }
            val endsFromCurrentBlock = blockInfo?.let {
                getBlockRandomLineEnds(it.blockLines, it.level)
                    .filter { (_, token) -> (startLine + 1) <= token.token.line && token.token.line <= (startLine + randomLineStrategyIntervalMax) }
                    .map { (index, _) -> index }
                    .take(randomLineStrategyIntervalMax)
            }
            if (endsFromCurrentBlock != null) {
                resultList += endsFromCurrentBlock
            }
            // The walk ends after the file input or when a parent is not a ParserRuleContext.
            parent = if (parent !is PythonParser.File_inputContext) {
                parent.parent as? ParserRuleContext
            } else null
        }

        return resultList
    }
}
