/*
 * Splits text on whitespace and lazily emits WordPiece subword tokens for each word by greedy
 * longest-prefix matching against the vocabulary. A word that is too long, or that the vocabulary
 * pieces cannot fully cover, becomes a single unknown token.
 */
package ai.grazie.nlp.encoder

import ai.grazie.nlp.utils.tokenizeByWhitespace
import kotlin.sequences.sequence

internal fun tokenizeSequence(text: String, wordPiece: WordPiece) = sequence {
    for (token in tokenizeByWhitespace(text)) {
        // The check is strictly greater-than, so a word exactly maxInputCharsPerWord long is still
        // split.
        if (token.length > wordPiece.maxInputCharsPerWord) {
            yield(wordPiece.unknownToken)
            continue
        }

        var isUnknown = false
        val subTokens = mutableListOf<String>()

        // Greedy longest-match: take the longest vocabulary piece starting at `start`
        var start = 0
        while (start < token.length) {
            var end: Int = token.length
            var curSubstr: String? = null

            // Shrinks end by one character until a piece matches. For example, "playing" with
            // "play" and "##ing" in the vocabulary yields play, then ##ing.
            while (start < end) {
                var substr = token.slice(start until end)
                if (start > 0) {
                    substr = "##$substr"
                }

                if (substr in wordPiece.vocabulary) {
                    curSubstr = substr
                    break
                }
                --end
            }

            // If no piece matches at this position, the pieces already collected are dropped and
            // the whole word becomes unknown.
            if (curSubstr == null) {
                isUnknown = true
                break
            }

            subTokens += curSubstr
            start = end
        }

        if (isUnknown) yield(wordPiece.unknownToken)
        else yieldAll(subTokens)
    }
}
