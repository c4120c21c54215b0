/*
 * Turns token lines from an ANTLR CommonTokenStream into FixedToken lines and picks cut points
 * within them. processDocstringsAndComments passes a lone type 83 line, or type 100 tokens,
 * through processStringLines and processStringLine, which split text into word and whitespace
 * tokens with running start and stop indices. getBlockInfo groups a rule context's body tokens by
 * source line, runs them through that pipeline and drops whitespace-only lines. The remaining
 * functions pick a beginning, random middle or end offset in a line, or check that a line sits at
 * the block's level.
 */
package ai.grazie.code.features.python.cli.completion.splitting

import kotlin.random.Random
import org.antlr.v4.runtime.CommonTokenStream
import org.antlr.v4.runtime.ParserRuleContext
import org.antlr.v4.runtime.Token

const val RANDOM_LINES_INTERVAL_MIN: Int = 1

/**
 * Lines made only of these types are kept unchanged by processDocstringsAndComments and dropped by
 * getBlockInfo.
 */
val whitespaceTokens: Set<Int> = setOf(98, 3, 2, 1, 99, -1)

/**
 * Token types that let a line start to the left of the block level (see [levelFilter]).
 * */
private val tokensToAvoid: Set<Int> = setOf(14, 15, 23)

/**
 * Drops the trailing run of tokens that share the last token's start index, and returns an empty
 * stream unchanged.
 */
fun getLastNewlines(tokenStream: CommonTokenStream): List<Token> {
    val lastIndex = tokenStream.tokens
        .lastOrNull()
        ?.startIndex
        ?: return tokenStream.tokens
    return tokenStream.tokens.dropLastWhile { it.startIndex == lastIndex }
}

/**
 * Converts raw token lines into [FixedToken] lines:
 * 1. A line consisting only of a string literal (a possible docstring) is split line by line
 *    (using '\n' as a delimiter); each resulting line is made of quote, word and whitespace tokens.
 * 2. In a line containing a comment, each comment token is split into word and whitespace tokens.
 * 3. Any other line is converted token by token.
 * */
fun processDocstringsAndComments(rawLines: List<List<Token>>): List<List<FixedToken>> {
    val lines = mutableListOf<List<FixedToken>>()

    for (entry in rawLines) {
        if (entry.isEmpty()) {
            continue
        }
        if (entry.all { it.type in whitespaceTokens }) {
            lines.add(entry.map(::FixedToken))
            continue
        }

        // Leading type 98 tokens become the prefix of the first split line, while cleanValue
        // strips every whitespace type, so an indent cannot hide a lone type 83 token.
        val newlineSymbols = entry.takeWhile { it.type == 98 }
        val cleanValue = entry.dropWhile { it.type in whitespaceTokens }

        if (cleanValue.size == 1 && cleanValue.firstOrNull()?.type == 83) {
            val string = cleanValue.first()

            processStringLines(string, lines, newlineSymbols.map(::FixedToken).toMutableList())
        } else if (entry.any { it.type == 100 }) {
            val processedLines = mutableListOf<FixedToken>()

            entry.forEach { tok ->
                if (tok.type == 100) {
                    // The comment text is split starting from the token's own start index, and the
                    // returned end index is not needed.
                    val fixedToks = processStringLine(tok.text, tok.startIndex, tok.charPositionInLine, tok).second
                    processedLines.addAll(fixedToks)
                } else {
                    processedLines.add(FixedToken(tok))
                }
            }
            lines.add(processedLines)
        } else {
            lines.add(entry.map(::FixedToken))
        }
    }
    return lines
}

private fun processStringLines(
    string: Token,
    lines: MutableList<List<FixedToken>>,
    prefix: MutableList<FixedToken>
) {

    var curIndex = string.startIndex
    val text = string.text
    // Splits before each run of newlines, so "a\n\nb" gives "a" and "\n\nb".
    val stringLines = text.split("(?<!\\n)(?=\\n)".toRegex())

    for ((index, line) in stringLines.withIndex()) {
        // Separates leading newlines from the text after them, so "\n\nb" gives "\n\n" and "b",
        // and a size of 2 means the piece began with newlines.
        val splitLine = line.split("(?<=\\n)(?!\\n)".toRegex())
        var newlineSymbols = mutableListOf<FixedToken>()
        // Only the first piece gets the caller's prefix, which this function then appends to.
        if (index == 0) newlineSymbols = prefix
        val words = if (splitLine.size == 2) {
            repeat(splitLine[0].length) {
                // Each newline becomes its own one-character token, and curIndex++ moves past it
                // so the following words keep correct offsets.
                newlineSymbols.add(
                    FixedToken(string, "\n", curIndex, curIndex++, string.charPositionInLine, 98)
                )
            }
            splitLine[1]
        } else {
            splitLine[0]
        }

        val pair = processStringLine(words, curIndex, string.charPositionInLine, string)
        curIndex = pair.first
        lines.add(newlineSymbols + pair.second)
    }
}

private fun processStringLine(
    line: String,
    lineStartIndex: Int,
    lineCharPositionInLine: Int,
    token: Token
): Pair<Int, List<FixedToken>> {

    val processedLine = arrayListOf<FixedToken>()
    var curIndex = lineStartIndex
    val lineWords = arrayListOf<String>()

    // Each leading quote becomes its own word, and splitting around single spaces turns "a b" into
    // "a", " ", "b".
    val leadingQuotes = line.takeWhile { it == '\"' || it == '\'' }.map { it.toString() }
    lineWords.addAll(leadingQuotes)
    lineWords.addAll(line.trim('\"', '\'').split("(?<= )|(?= )".toRegex()))

    // A line made only of quotes gets no trailing quotes, so its quotes are not counted twice.
    if (leadingQuotes.size < line.length) {
        val trailingQuotes = line.takeLastWhile { it == '\"' || it == '\'' }.map { it.toString() }.reversed()
        lineWords.addAll(trailingQuotes)
    }
    for (word in lineWords) {
        val startIndex = curIndex
        val stopIndex = curIndex + word.length - 1
        // The stop index is inclusive: a 3-character word at index 10 spans 10..12, and the next
        // word starts at 13.
        val type = if (word.isNotBlank()) 100 else 99
        curIndex += word.length
        processedLine.add(
            FixedToken(
                token,
                word,
                startIndex,
                stopIndex,
                lineCharPositionInLine,
                type
            )
        )
    }
    return Pair(curIndex, processedLine)
}

fun getEndOfLine(line: List<FixedToken>, nextLine: List<FixedToken>?): Pair<FixedToken, Int>? {
    // Uses the last of the next line's leading type 98 tokens, so the end falls after the line
    // break; otherwise it uses this line's last token, or null if both lines are empty.
    val token = nextLine?.takeWhile { it.type == 98 }?.lastOrNull() ?: line.lastOrNull() ?: return null
    return token to token.stopIndex
}

fun getBlockInfo(ctx: ParserRuleContext, tokenStream: CommonTokenStream): BlockInfo? {

    // A missing body start, body end or end index makes the whole result null.
    val bodyStartToken = getBodyStart(ctx, true) ?: return null
    val bodyStart = bodyStartToken.tokenIndex
    val bodyEndToken = getBodyEnd(ctx, tokenStream) ?: return null
    val bodyEnd = bodyEndToken.tokenIndex
    val bodyEndIndex = getBodyEndIndex(ctx, tokenStream) ?: return null

    val bodyTokens = tokenStream.getTokens(bodyStart, bodyEnd)
    val level = bodyTokens.firstOrNull()?.charPositionInLine ?: return null

    // Groups tokens by source line number, keeping the order in which lines first appear.
    val tokens = bodyTokens.groupBy { it.line }.values.toList()
    val blockLines = processDocstringsAndComments(tokens).filterNot { v ->
        v.all { it.type in whitespaceTokens }
    }
    return BlockInfo(blockLines, level, bodyEndIndex, bodyStartToken)
}

fun FixedToken.isCommentToken() = this.text.startsWith("#")

fun FixedToken.middleTokenCutPossible() = this.text.length >= 2 && this.type !in whitespaceTokens

fun getBeginningOfLine(line: List<FixedToken>): Int? {

    // Returns null for an empty line or one that starts with a comment token.
    return line.firstOrNull()?.takeUnless { it.isCommentToken() }?.startIndex

}

fun getRandomMiddleOfLine(line: List<FixedToken>, random: Random): Int? {
    val token = when {
        // Picks from indices 1 to size-2, skipping the first and last tokens, so size 5 gives
        // 1..3.
        line.size > 2 -> line[random.nextInt(1, line.size - 1)]
        line.size == 2 -> line[1]
        else -> return null
    }
    return token.takeUnless { it.isCommentToken() }?.startIndex
}

fun levelFilter(clearTokens: List<FixedToken>, level: Int?): Boolean {
    if (level == null) {
        return true
    }
    // Passes when the first token outside tokensToAvoid starts at level, or when the first avoided
    // token starts left of it.
    val firstNonWhitespace = clearTokens.firstOrNull { it.type !in tokensToAvoid }
    val avoidToken = clearTokens.firstOrNull { it.type in tokensToAvoid }
    if (firstNonWhitespace?.charPositionInLine != level && (avoidToken == null || avoidToken.charPositionInLine >= level)) {
        return false
    }
    return true
}
