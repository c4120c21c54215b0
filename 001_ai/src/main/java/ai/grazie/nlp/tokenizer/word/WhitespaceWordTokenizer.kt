package ai.grazie.nlp.tokenizer.word

import ai.grazie.nlp.tokenizer.NonDestructiveTokenizer
import ai.grazie.nlp.tokenizer.Tokenizer
import ai.grazie.nlp.utils.WHITESPACE
import ai.grazie.nlp.utils.splitWithRanges

/**
 * Takes every run of non-whitespace characters as one token.
 */
object WhitespaceWordTokenizer : NonDestructiveTokenizer {
    override fun tokenize(text: String): List<Tokenizer.Token> =
        text.splitWithRanges(WHITESPACE).map { (range, token) -> Tokenizer.Token(token, range) }
}
