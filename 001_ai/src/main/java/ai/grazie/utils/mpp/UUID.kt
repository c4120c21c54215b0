package ai.grazie.utils.mpp

import kotlinx.serialization.Serializable

/**
 * A UUID kept in its canonical text form.
 */
@Serializable
@JvmInline
public value class UUID(public val text: String) {
    override fun toString(): String = text

    /**
     * ofText round-trips through java.util.UUID, so the text it stores is always the lowercase
     * canonical form.
     */
    public companion object {
        /** Parses [text]; throws IllegalArgumentException when it is not a UUID. */
        public fun ofText(text: String): UUID = UUID(java.util.UUID.fromString(text).toString())

        public fun random(): UUID = UUID(java.util.UUID.randomUUID().toString())
    }
}
