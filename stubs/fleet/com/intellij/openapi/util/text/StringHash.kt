// Stand-in for fleet.com.intellij.openapi.util.text.StringHash: hashes of char sequences.
package fleet.com.intellij.openapi.util.text

object StringHash {
    /** The 32-bit MurmurHash3 of the text's UTF-16 code units, starting from [seed]. */
    @JvmStatic
    fun murmur(text: CharSequence, seed: Int): Int {
        var h = seed
        var i = 0
        while (i + 1 < text.length) {
            h = mix(h, text[i].code or (text[i + 1].code shl 16))
            h = Integer.rotateLeft(h, 13) * 5 - 0x19ab949c
            i += 2
        }
        if (i < text.length) h = mix(h, text[i].code)
        h = h xor (text.length * 2)
        h = h xor (h ushr 16)
        h *= -0x7a143595
        h = h xor (h ushr 13)
        h *= -0x3d4d51cb
        return h xor (h ushr 16)
    }

    private fun mix(h: Int, block: Int): Int {
        var k = block * -0x3361d2af
        k = Integer.rotateLeft(k, 15) * 0x1b873593
        return h xor k
    }
}
