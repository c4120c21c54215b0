/*
 * Tests the rank-based byte-pair encoder in two ways. One loads the shipped vocabulary from the
 * classpath through a stream loader. The other is built from a hand-made rank table.
 */
package ai.grazie.nlp.encoder.tiktoken.cl100k

import ai.grazie.nlp.encoder.ByteArrayKey
import ai.grazie.nlp.encoder.TiktokenEncoder
import ai.grazie.utils.mpp.DataLoader
import ai.grazie.utils.mpp.RootStreamDataLoader
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals

class TiktokenCL100KBaseEncoderTest {
    private val classpath = object : RootStreamDataLoader {
        // The path is made absolute so getResourceAsStream resolves it from the classpath root. A
        // missing resource fails at !!.
        override fun stream(path: DataLoader.Path) = javaClass.getResourceAsStream(path.toAbsolutePath())!!
    }

    @Test
    fun `the shipped vocabulary counts one token per UTF-8 byte`() {
        val encoder = runBlocking { TiktokenCL100KBaseEncoder.load(classpath) }
        // ranks follow the vocabulary: '!' is 0, 'a' is 64, ' ' is 220
        assertEquals(listOf(64, 220, 0), encoder.encode("a !"))
        assertEquals("Hello wörld 12345".encodeToByteArray().size, encoder.count("Hello wörld 12345"))
    }

    @Test
    fun `lowest-ranked pairs merge first and unranked bytes become the unknown token`() {
        val ranks = mapOf("a" to 1, "b" to 2, "c" to 3, "bc" to 4, "ab" to 5)
            .mapKeys { ByteArrayKey(it.key.encodeToByteArray()) }
        // The pattern splits text into runs of non-space and runs of space, and -1 is the id given
        // to any piece without a rank.
        val encoder = TiktokenEncoder(ranks, Regex("\\S+|\\s+"), -1)
        // "bc" (4) merges before "ab" (5), then "a"+"bc" is unranked; the space and "d" are unknown
        assertEquals(listOf(1, 4, -1, 5, -1), encoder.encode("abc abd"))
    }
}
