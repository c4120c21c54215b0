/*
 * Wraps another non-destructive tokenizer. Each token's leading and trailing quote characters are
 * split off into one-character tokens with their own ranges, and the remaining core stays a single
 * token.
 */
package ai.grazie.nlp.tokenizer.retokenizer

import ai.grazie.nlp.tokenizer.NonDestructiveTokenizer
import ai.grazie.nlp.tokenizer.Tokenizer
import ai.grazie.text.TextRange

/**
 * Splits quote characters that open or close a token of [tokenizer] into tokens of their own.
 */
public class QuotesRetokenizer(private val tokenizer: NonDestructiveTokenizer) : NonDestructiveTokenizer {
    override fun tokenize(text: String): List<Tokenizer.Token> = tokenizer.tokenize(text).flatMap { split(it) }

    private fun split(token: Tokenizer.Token): List<Tokenizer.Token> {
        val s = token.token
        var start = 0
        var end = s.length
        // For example, a token «hi» at offset 10 gives start 1 and end 3, producing « at 10–11, hi
        // at 11–13 and » at 13–14.
        while (start < end && s[start] in QUOTES) start++
        while (end > start && s[end - 1] in QUOTES) end--
        if (start == 0 && end == s.length) return listOf(token)
        val base = token.interval.start
        fun piece(from: Int, to: Int) = Tokenizer.Token(s.substring(from, to), TextRange(base + from, base + to))
        // For a token made only of quotes, start and end both reach its length. The first range
        // then emits every character, and the middle and last parts are empty, so no quote is
        // emitted twice.
        return (0 until start).map { piece(it, it + 1) } +
            (if (start < end) listOf(piece(start, end)) else emptyList()) +
            (maxOf(start, end) until s.length).map { piece(it, it + 1) }
    }

    private companion object {
        const val QUOTES = "\"'`«»“”‘’„"
    }
}
