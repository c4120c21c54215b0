package ai.jetbrains.code.features.repomap

/**
 * [comparator] first; ties are ordered by the edge's joined labels.
 */
class RepoMapCompareEdgesByWeightAndNodeInlinedThenByClosure(private val comparator: Comparator<LabeledEdge>) : Comparator<LabeledEdge> {
    override fun compare(a: LabeledEdge, b: LabeledEdge): Int {
        val res = comparator.compare(a, b)
        if (res != 0) return res
        // Labels are joined with ", ", so labels [a, b] and [a, c] compare as "a, b" against "a,
        // c".
        return compareValues(a.labels.joinToString(), b.labels.joinToString())
    }
}
