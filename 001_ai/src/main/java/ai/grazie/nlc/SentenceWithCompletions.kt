/*
 * Holds a context string, a prefix and an array of serializable completions, and overrides
 * equality and hashing so that two instances with equal strings and element-wise equal arrays
 * match.
 */
package ai.grazie.nlc

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

@SafeJsExport
@Serializable
public data class SentenceWithCompletions(
    public val context: String,
    public val prefix: String,
    public val completions: Array<Completion>,
) {
    // Arrays are compared by content, not by reference.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SentenceWithCompletions

        if (context != other.context) return false
        if (prefix != other.prefix) return false
        if (!completions.contentEquals(other.completions)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = context.hashCode()
        result = 31 * result + prefix.hashCode()
        // Uses contentHashCode to stay consistent with contentEquals in equals, because the
        // default array hash would differ for arrays with equal contents.
        result = 31 * result + completions.contentHashCode()
        return result
    }

    /**
     * A single completion.
     */
    @Serializable
    public data class Completion(
        public val text: String,
    )
}
