/*
 * Marks the span of file text from start up to endExclusive as a completion target, carrying extra
 * values through DataHolder.
 */
package ai.grazie.code.features.common.cli.completion.splitting

import ai.grazie.DataHolder

data class CutPoint(
    val start: Int,
    val endExclusive: Int,
    val type: SplittingStrategy,
    val postprocessing: String? = null,
) : DataHolder() {

    init {
        // Constructing a cut with the Unknown type throws IllegalArgumentException.
        require(type != SplittingStrategy.Unknown) { "Cut point type can not be ${SplittingStrategy.Unknown.id}" }
    }

    /**
     * Equality and hash use only the two bounds, so cuts of different types over one span count as
     * duplicates, for example in distinct().
     */
    override fun equals(other: Any?): Boolean {
        if (other !is CutPoint) return false
        return other.start == this.start && other.endExclusive == this.endExclusive
    }

    override fun hashCode(): Int {
        var result = start
        result = 31 * result + endExclusive
        return result
    }
}
