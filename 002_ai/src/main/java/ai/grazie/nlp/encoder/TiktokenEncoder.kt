package ai.grazie.nlp.encoder

import ai.grazie.model.nlp.encoder.TextEncoder

/**
 * Byte-level BPE in the tiktoken scheme: the text is split into pieces by [pattern], and the UTF-8
 * bytes of each piece are merged pairwise, always joining the adjacent pair whose bytes have the
 * lowest rank in [vocabulary], until no joined pair is in it. A part left without a rank is
 * [unknownToken].
 */
open class TiktokenEncoder(
    private val vocabulary: Map<ByteArrayKey, Int>,
    private val pattern: Regex,
    private val unknownToken: Int,
) : TextEncoder {
    /**
     * Empty text or no matches gives no tokens; pieces are merged separately, so a token never
     * spans two pieces.
     */
    override fun encode(text: String): List<Int> =
        pattern.findAll(text).flatMap { piece ->
            merge(piece.value.encodeToByteArray()).map { vocabulary[ByteArrayKey(it)] ?: unknownToken }
        }.toList()

    private fun merge(bytes: ByteArray): List<ByteArray> {
        var parts = bytes.map { byteArrayOf(it) }
        while (parts.size > 1) {
            var best = -1
            var bestRank = Int.MAX_VALUE
            for (i in 0 until parts.size - 1) {
                val rank = vocabulary[ByteArrayKey(parts[i] + parts[i + 1])] ?: continue
                // Strict less-than keeps the leftmost pair when ranks tie.
                if (rank < bestRank) {
                    bestRank = rank
                    best = i
                }
            }
            if (best < 0) break
            // E.g. parts a, b, c with best 1 become a, bc.
            parts = parts.take(best) + listOf(parts[best] + parts[best + 1]) + parts.drop(best + 2)
        }
        return parts
    }
}
