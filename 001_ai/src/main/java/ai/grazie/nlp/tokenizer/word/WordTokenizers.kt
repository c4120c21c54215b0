/*
 * Two whitespace-skipping tokenizers whose tokens keep their exact text and half-open ranges. The
 * heuristic one scans character by character. It groups letter and digit runs into words and emits
 * every other non-space character alone.
 */
package ai.grazie.nlp.tokenizer.word

import ai.grazie.nlp.tokenizer.NonDestructiveTokenizer
import ai.grazie.nlp.tokenizer.Tokenizer
import ai.grazie.text.TextRange

/** Tokens are the runs of non-whitespace characters. */
public object WhitespaceWordTokenizer : NonDestructiveTokenizer {
    /**
     * Regex match ranges are inclusive, hence last + 1 for the exclusive end.
     */
    override fun tokenize(text: String): List<Tokenizer.Token> =
        Regex("\\S+").findAll(text).map { Tokenizer.Token(it.value, TextRange(it.range.first, it.range.last + 1)) }.toList()
}

/**
 * Tokens are words (runs of letters and digits, joined by inner hyphens and apostrophes unless [splitHyphens] or
 * [splitApostrophes]) and single other non-whitespace characters.
 */
public class HeuristicWordTokenizer(private val splitHyphens: Boolean, private val splitApostrophes: Boolean) : NonDestructiveTokenizer {
    override fun tokenize(text: String): List<Tokenizer.Token> {
        val tokens = mutableListOf<Tokenizer.Token>()
        var i = 0
        while (i < text.length) {
            val c = text[i]
            when {
                c.isWhitespace() -> i++
                c.isLetterOrDigit() -> {
                    var end = i + 1
                    // A hyphen or apostrophe joins a word only when a letter or digit follows it.
                    // For example, "don't-" gives don't and then -. With splitHyphens set,
                    // "e-mail" gives e, - and mail.
                    while (end < text.length && (text[end].isLetterOrDigit() ||
                            (isJoiner(text[end]) && end + 1 < text.length && text[end + 1].isLetterOrDigit()))) end++
                    tokens.add(Tokenizer.Token(text.substring(i, end), TextRange(i, end)))
                    i = end
                }
                else -> {
                    tokens.add(Tokenizer.Token(c.toString(), TextRange(i, i + 1)))
                    i++
                }
            }
        }
        return tokens
    }

    /**
     * Both the straight and the typographic apostrophe count as joiners.
     */
    private fun isJoiner(c: Char): Boolean = (c == '-' && !splitHyphens) || ((c == '\'' || c == '’') && !splitApostrophes)
}
