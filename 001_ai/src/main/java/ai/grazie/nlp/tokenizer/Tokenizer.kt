package ai.grazie.nlp.tokenizer

import ai.grazie.text.TextRange

/**
 * Splits a text into tokens, each with the range it covers in the text.
 */
public interface Tokenizer {
    /**
     * Each token's interval points back into the text given to this call.
     */
    public fun tokenize(text: String): List<Token>

    /** The text of a token and its [interval] in the tokenized text. */
    public data class Token(val token: String, val interval: TextRange)
}

/**
 * A tokenizer whose tokens are the text exactly as found at their ranges.
 */
public interface NonDestructiveTokenizer : Tokenizer
