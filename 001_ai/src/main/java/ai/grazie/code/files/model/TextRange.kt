package ai.grazie.code.files.model

/**
 * A range of character offsets in a text: [start] inclusive, [endExclusive] exclusive.
 */
data class TextRange(val start: Int, val endExclusive: Int) {
    /**
     * For an empty range this is start - 1, which lies before the range.
     */
    val endInclusive: Int get() = endExclusive - 1

    val length: Int get() = endExclusive - start

    /**
     * The end offset itself lies outside the range.
     */
    operator fun contains(offset: Int): Boolean = offset >= start && offset < endExclusive

    /**
     * An empty range at either boundary counts as contained.
     */
    operator fun contains(range: TextRange): Boolean = range.start >= start && range.endExclusive <= endExclusive

    fun substring(text: CharSequence): String = text.substring(start, endExclusive)
}
