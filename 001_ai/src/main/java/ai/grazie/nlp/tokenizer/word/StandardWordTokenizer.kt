/*
 * Exposes one shared word tokenizer, built by wrapping a heuristic tokenizer in quote and pattern
 * retokenizers, plus string helpers that split on whitespace instead.
 */
package ai.grazie.nlp.tokenizer.word

import ai.grazie.nlp.tokenizer.NonDestructiveTokenizer
import ai.grazie.nlp.tokenizer.Tokenizer
import ai.grazie.nlp.tokenizer.retokenizer.QuotesRetokenizer
import ai.grazie.nlp.tokenizer.retokenizer.pattern.PatternRetokenizers

object StandardWordTokenizer: Tokenizer {
    override fun tokenize(text: String): List<Tokenizer.Token> = tokenizer.tokenize(text)

    /**
     * Trims each whitespace token and drops blank ones so that only text pieces remain, while
     * wordsWithRanges keeps the raw tokens with their ranges.
     */
    fun String.words(): List<String> = WhitespaceWordTokenizer.tokenize(this).map { it.token.trim() }.filter { it.isNotBlank() }
    fun String.wordsWithRanges(): List<Tokenizer.Token> = WhitespaceWordTokenizer.tokenize(this)

    private val tokenizer: NonDestructiveTokenizer = PatternRetokenizers.default(
        QuotesRetokenizer(
            HeuristicWordTokenizer(false, false)
        )
    )
}
