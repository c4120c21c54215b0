package ai.grazie.nlp.encoder

import ai.grazie.model.nlp.encoder.TextEncoder

/**
 * Byte-level BPE in the GPT-2 scheme: the text is split into words, the UTF-8 bytes of each word
 * are written as printable characters, adjacent pieces are merged in the order of [merges], and each
 * piece is looked up in [vocabulary].
 */
open class GPT2TextEncoder(
    private val vocabulary: Map<String, Int>,
    merges: List<Pair<String, String>>,
) : TextEncoder {
    /**
     * Pairs earlier in merges get lower ranks and are merged first; if a pair appears twice, its
     * last rank wins.
     */
    private val mergeRanks: Map<Pair<String, String>, Int> = merges.withIndex().associate { (rank, pair) -> pair to rank }

    /**
     * Throws NoSuchElementException when a merged piece is missing from vocabulary.
     */
    override fun encode(text: String): List<Int> =
        WORD_PATTERN.findAll(text).flatMap { word ->
            val symbols = word.value.encodeToByteArray().map { BYTE_TO_CHAR[it.toInt() and 0xFF].toString() }
            // Each word is encoded on its own, so pieces never merge across word boundaries.
            merge(symbols).map { vocabulary.getValue(it) }
        }.toList()

    private fun merge(word: List<String>): List<String> {
        var symbols = word
        while (symbols.size > 1) {
            // Picks the adjacent pair with the lowest rank; an unranked pair counts as
            // Int.MAX_VALUE.
            val best = symbols.zipWithNext().minByOrNull { mergeRanks[it] ?: Int.MAX_VALUE } ?: break
            // Stops when no adjacent pair is ranked, since further passes could merge nothing.
            if (best !in mergeRanks) break
            val merged = ArrayList<String>(symbols.size)
            var i = 0
            while (i < symbols.size) {
                // Merges every non-overlapping occurrence of the chosen pair, scanning left to
                // right. With best (a,a), [a,a,a] becomes [aa,a].
                if (i + 1 < symbols.size && symbols[i] == best.first && symbols[i + 1] == best.second) {
                    merged += best.first + best.second
                    i += 2
                } else {
                    merged += symbols[i++]
                }
            }
            symbols = merged
        }
        return symbols
    }

    companion object {
        /**
         * A run of spaces keeps its last space for the next word, so "a  b" splits into "a", " ",
         * " b".
         */
        private val WORD_PATTERN =
            Regex("""'s|'t|'re|'ve|'m|'ll|'d| ?\p{L}+| ?\p{N}+| ?[^\s\p{L}\p{N}]+|\s+(?!\S)|\s+""")

        /**
         * Printable bytes stand for themselves; the others are moved to the characters from 256
         * upward, in byte order.
         */
        private val BYTE_TO_CHAR: CharArray = CharArray(256).also { table ->
            var next = 256
            for (b in 0 until 256) {
                // The three ranges hold 94 + 12 + 82 = 188 bytes that map to themselves; the other
                // 68 take characters 256 through 323.
                val printable = b in '!'.code..'~'.code || b in '¡'.code..'¬'.code || b in '®'.code..'ÿ'.code
                table[b] = if (printable) b.toChar() else (next++).toChar()
            }
        }
    }
}
