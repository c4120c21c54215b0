/*
 * Checks greedy longest-piece splitting. "playing" becomes play plus ##ing. "unplay" finds no
 * continuation after "un". "playingplays" is longer than eight characters. Both of those become a
 * single unknown token.
 */
package ai.grazie.nlp.encoder

import kotlin.test.Test
import kotlin.test.assertEquals

class WordPieceTest {
    @Test
    fun `word piece takes the longest pieces and gives unknown or too long words one token`() {
        val wordPiece = WordPiece(setOf("play", "##ing", "##s", "un"), maxInputCharsPerWord = 8)
        assertEquals(listOf("play", "##ing", "[UNK]", "[UNK]", "play", "##s"), tokenizeSequence("playing unplay playingplays plays", wordPiece).toList())
    }
}
