package ai.grazie.nlp.tokenizer.retokenizer

import ai.grazie.nlp.tokenizer.NonDestructiveTokenizer
import ai.grazie.nlp.tokenizer.Tokenizer
import ai.grazie.text.TextRange

/**
 * Reworks the tokens of [tokenizer]: splits or merges them while keeping each token the exact text of
 * its interval.
 */
abstract class Retokenizer(private val tokenizer: Tokenizer) : NonDestructiveTokenizer {
    override fun tokenize(text: String): List<Tokenizer.Token> = retokenize(text, tokenizer.tokenize(text))

    protected abstract fun retokenize(text: String, tokens: List<Tokenizer.Token>): List<Tokenizer.Token>

    /** The token covering [start] until [endExclusive] of [text]. */
    protected fun token(text: String, start: Int, endExclusive: Int): Tokenizer.Token =
        Tokenizer.Token(text.substring(start, endExclusive), TextRange(start, endExclusive))
}
