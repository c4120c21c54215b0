package ai.grazie.model.nlp.encoder

/**
 * Counts the tokens of a text.
 */
interface TokenCounter {
    fun count(text: String): Int
}

/**
 * Turns a text into the ids of its tokens.
 */
interface TextEncoder : TokenCounter {
    fun encode(text: String): List<Int>

    /**
     * Counts by encoding the whole text, so each count costs a full encode.
     */
    override fun count(text: String): Int = encode(text).size
}
