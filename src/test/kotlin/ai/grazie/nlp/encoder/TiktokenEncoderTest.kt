package ai.grazie.nlp.encoder

import ai.grazie.code.features.common.StarCoderLoader
import ai.grazie.nlp.encoder.tiktoken.cl100k.TiktokenCL100KBaseEncoder
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals

class TiktokenEncoderTest {
    @Test
    fun `the shipped cl100k vocabulary gives one token per UTF-8 byte`() = runBlocking {
        val encoder = TiktokenCL100KBaseEncoder.load(StarCoderLoader)
        assertEquals("it's 1234 wörds".encodeToByteArray().map { it.toInt() and 0xFF }, encoder.encode("it's 1234 wörds"))
    }

    @Test
    fun `pairs merge by lowest rank within a piece`() {
        val bytes = (0 until 256).associate { ByteArrayKey(byteArrayOf(it.toByte())) to it }
        val merges = listOf("he", "ll", "hell", " w").withIndex().associate { (i, s) -> ByteArrayKey(s.encodeToByteArray()) to 256 + i }
        val encoder = TiktokenCL100KBaseEncoder(bytes + merges)
        assertEquals(listOf(258, 'o'.code, 259, 'o'.code, 'r'.code, 'l'.code, 'd'.code), encoder.encode("hello world"))
    }
}
