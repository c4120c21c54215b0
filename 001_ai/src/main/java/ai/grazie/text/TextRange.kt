package ai.grazie.text

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * The characters of a text from [start] up to (not including) [endExclusive].
 */
@SafeJsExport
@Serializable
public data class TextRange(val start: Int, val endExclusive: Int) {
    /**
     * Negative when endExclusive is less than start; isEmpty treats that case as empty too.
     */
    val length: Int get() = endExclusive - start

    /**
     * A range like (5, 5) or (7, 3) counts as empty.
     */
    public fun isEmpty(): Boolean = endExclusive <= start

    /** The characters of [text] in this range. */
    public fun substring(text: String): String = text.substring(start, endExclusive)
}

/** This range moved by [offset] characters. */
public fun TextRange.withOffset(offset: Int): TextRange = TextRange(start + offset, endExclusive + offset)
