package ai.grazie.nlp.tokenizer

import ai.grazie.text.TextRange

/**
 * Splits a text into tokens, each with the characters of the text it covers.
 */
interface Tokenizer {
    /** The [token] text and its [interval] in the tokenized text. */
    data class Token(val token: String, val interval: TextRange)

    fun tokenize(text: String): List<Token>
}
