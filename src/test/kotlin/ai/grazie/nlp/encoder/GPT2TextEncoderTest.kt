/*
 * Tests the byte-pair text encoder in two setups. The first uses the shipped 256-entry byte
 * vocabulary with no merges. The second adds merged pieces and merge rules.
 */
package ai.grazie.nlp.encoder

import kotlin.test.Test
import kotlinx.serialization.json.Json
import kotlin.test.assertEquals

class GPT2TextEncoderTest {
    private val byteVocabulary: Map<String, Int> = Json.decodeFromString(
        GPT2TextEncoderTest::class.java.getResourceAsStream("/encoder/vocab.json")!!.readBytes().decodeToString()
    )

    @Test
    fun `the shipped byte vocabulary gives one token per UTF-8 byte`() {
        val encoder = GPT2TextEncoder(byteVocabulary, emptyList())
        assertEquals(256, byteVocabulary.size)
        // The expected ids are the unsigned byte values, so each byte maps to its own value and
        // the two-byte "ö" gives two ids.
        assertEquals("hello wörld".encodeToByteArray().map { it.toInt() and 0xFF }, encoder.encode("hello wörld"))
    }

    @Test
    fun `merges join pieces in rank order within a word`() {
        val vocabulary = byteVocabulary + mapOf("he" to 256, "ll" to 257, "hell" to 258, "Ġw" to 259)
        // "Ġ" is the byte-level form of a leading space, which lets the space before "world" merge
        // with "w".
        val encoder = GPT2TextEncoder(vocabulary, listOf("h" to "e", "l" to "l", "he" to "ll", "Ġ" to "w"))
        // "hello" -> hell + o; " world" -> Ġw + o r l d
        assertEquals(listOf(258, 'o'.code, 259, 'o'.code, 'r'.code, 'l'.code, 'd'.code), encoder.encode("hello world"))
        // count gives the number of encoded ids, seven here.
        assertEquals(7, encoder.count("hello world"))
    }
}
