package ai.grazie.nlp.encoder

import ai.grazie.model.nlp.encoder.TextEncoder

/**
 * Byte-level BPE in the tiktoken scheme: the text is split by [pattern], and the UTF-8 bytes of each
 * piece are merged pairwise, always the adjacent pair whose joined bytes have the lowest rank in
 * [vocabulary]; the rank is the token id. Bytes missing from [vocabulary] give [unknownToken].
 */
abstract class TiktokenEncoder(
    private val vocabulary: Map<ByteArrayKey, Int>,
    private val pattern: Regex,
    private val unknownToken: Int,
) : TextEncoder {
    override fun encode(text: String): List<Int> =
        pattern.findAll(text).flatMap { merge(it.value.encodeToByteArray()) }.toList()

    private fun merge(bytes: ByteArray): List<Int> {
        vocabulary[ByteArrayKey(bytes)]?.let { return listOf(it) }
        var parts = bytes.map { byteArrayOf(it) }
        while (parts.size > 1) {
            val ranks = parts.zipWithNext { a, b -> vocabulary[ByteArrayKey(a + b)] ?: Int.MAX_VALUE }
            val best = ranks.indices.minBy { ranks[it] }
            if (ranks[best] == Int.MAX_VALUE) break
            parts = parts.take(best) + listOf(parts[best] + parts[best + 1]) + parts.drop(best + 2)
        }
        return parts.map { vocabulary[ByteArrayKey(it)] ?: unknownToken }
    }
}
