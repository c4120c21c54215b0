// Stand-in for fleet.com.intellij.openapi.util.text.StringHash: hashes of texts.
package fleet.com.intellij.openapi.util.text

object StringHash {
    /**
     * MurmurHash3 (32-bit) of the text's UTF-16 units, two units to a 4-byte block.
     */
    fun murmur(data: CharSequence, seed: Int): Int {
        val c1 = 0xcc9e2d51.toInt()
        val c2 = 0x1b873593
        fun mix(k: Int): Int = Integer.rotateLeft(k * c1, 15) * c2
        var h = seed
        var i = 0
        while (i + 1 < data.length) {
            h = Integer.rotateLeft(h xor mix(data[i].code or (data[i + 1].code shl 16)), 13) * 5 + 0xe6546b64.toInt()
            i += 2
        }
        if (i < data.length) h = h xor mix(data[i].code)
        h = h xor (data.length * 2)
        h = (h xor (h ushr 16)) * 0x85ebca6b.toInt()
        h = (h xor (h ushr 13)) * 0xc2b2ae35.toInt()
        return h xor (h ushr 16)
    }
}
