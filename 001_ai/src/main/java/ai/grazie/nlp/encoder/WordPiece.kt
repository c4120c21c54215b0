package ai.grazie.nlp.encoder

/**
 * A WordPiece vocabulary: words are split greedily into the longest pieces of [vocabulary], pieces
 * after the first carrying the `##` prefix; a word with no split, or longer than
 * [maxInputCharsPerWord], becomes [unknownToken].
 */
class WordPiece(
    val vocabulary: Set<String>,
    val unknownToken: String = "[UNK]",
    val maxInputCharsPerWord: Int = 100,
) {
    /** The pieces of the whitespace-separated words of [text]. */
    fun tokenize(text: String): List<String> = tokenizeSequence(text, this).toList()
}
