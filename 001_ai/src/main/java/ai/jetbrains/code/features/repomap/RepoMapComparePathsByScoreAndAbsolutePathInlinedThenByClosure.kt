package ai.jetbrains.code.features.repomap

/**
 * [comparator] first; ties are ordered by absolute path so the order is stable.
 */
class RepoMapComparePathsByScoreAndAbsolutePathInlinedThenByClosure<Path : Any>(
    private val comparator: Comparator<Path>,
    private val repoMap: RepoMap<Path, *>
) : Comparator<Path> {
    override fun compare(a: Path, b: Path): Int {
        val res = comparator.compare(a, b)
        if (res != 0) return res
        // Strings compare by character code, and 0 comes back only for equal paths, so the sort
        // repeats across runs.
        return compareValues(repoMap.fs.toAbsolutePathString(a), repoMap.fs.toAbsolutePathString(b))
    }
}
