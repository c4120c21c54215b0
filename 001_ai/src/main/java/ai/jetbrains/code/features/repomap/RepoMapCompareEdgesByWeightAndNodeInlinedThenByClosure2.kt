package ai.jetbrains.code.features.repomap

/**
 * [comparator] first; ties are ordered by the absolute path of the edge's target node when
 * [useTargetNode] is set, of its source node otherwise.
 */
class RepoMapCompareEdgesByWeightAndNodeInlinedThenByClosure2<Path : Any>(
    private val comparator: Comparator<LabeledEdge>,
    private val repoMap: RepoMap<Path, *>,
    private val useTargetNode: Boolean
) : Comparator<LabeledEdge> {
    override fun compare(a: LabeledEdge, b: LabeledEdge): Int {
        val res = comparator.compare(a, b)
        if (res != 0) return res
        // Paths compare as strings by character code, so uppercase names sort before lowercase
        // ones.
        return compareValues(path(a), path(b))
    }

    private fun path(edge: LabeledEdge): String =
        repoMap.fs.toAbsolutePathString(if (useTargetNode) repoMap.getEdgeTarget(edge) else repoMap.getEdgeSource(edge))
}
