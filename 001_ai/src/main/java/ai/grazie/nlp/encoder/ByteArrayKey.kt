package ai.grazie.nlp.encoder

/**
 * A byte array compared by content, so it can key a map.
 */
class ByteArrayKey(val bytes: ByteArray) {
    /**
     * A plain ByteArray compares by identity; comparing contents makes equal bytes the same map
     * key.
     */
    override fun equals(other: Any?): Boolean = other is ByteArrayKey && bytes.contentEquals(other.bytes)

    /**
     * Hashes the current contents, so the array must not change while it keys a map.
     */
    override fun hashCode(): Int = bytes.contentHashCode()
}
