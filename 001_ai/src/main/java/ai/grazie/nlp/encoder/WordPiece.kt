package ai.grazie.nlp.encoder

/**
 * A WordPiece vocabulary: the word pieces in [vocabulary] (pieces inside a word start with "##"), the [unknownToken]
 * that stands for a word it cannot spell, and the longest word, [maxInputCharsPerWord], that is split at all.
 */
class WordPiece(
    val vocabulary: Set<String>,
    val unknownToken: String = "[UNK]",
    val maxInputCharsPerWord: Int = 100,
)
