package ai.grazie.nlp.tokenizer

import ai.grazie.nlp.encoder.WordPiece
import ai.grazie.nlp.tokenizer.word.StandardWordTokenizer
import ai.grazie.nlp.tokenizer.word.StandardWordTokenizer.words
import kotlin.test.Test
import kotlin.test.assertEquals

class WordTokenizerTest {
    @Test
    fun `standard tokenizer splits words, punctuation and paired quotes, keeping links and numbers whole`() {
        val text = "Don't say 'well-known facts', e.g. pi is 3.14 at https://example.org/pi."
        val tokens = StandardWordTokenizer.tokenize(text)
        assertEquals(
            listOf("Don't", "say", "'", "well-known", "facts", "'", ",", "e.g.", "pi", "is", "3.14", "at", "https://example.org/pi", "."),
            tokens.map { it.token }
        )
        tokens.forEach { assertEquals(it.token, it.interval.substring(text)) }
    }

    @Test
    fun `an apostrophe without a pair stays in its word`() {
        assertEquals(listOf("the", "students'", "books"), StandardWordTokenizer.tokenize("the students' books").map { it.token })
    }

    @Test
    fun `words are the whitespace-separated runs`() {
        with(StandardWordTokenizer) {
            assertEquals(listOf("a,", "b", "c."), "  a, b\n\tc. ".words())
        }
    }

    @Test
    fun `word piece takes the longest pieces and gives unknown words one token`() {
        val wordPiece = WordPiece(setOf("play", "##ing", "##s", "un"), maxInputCharsPerWord = 8)
        assertEquals(listOf("play", "##ing", "[UNK]", "[UNK]", "play", "##s"), wordPiece.tokenize("playing unplay playingplays plays"))
    }
}
