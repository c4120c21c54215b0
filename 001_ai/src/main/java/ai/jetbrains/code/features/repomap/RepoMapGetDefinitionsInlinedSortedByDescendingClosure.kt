package ai.jetbrains.code.features.repomap

/**
 * Orders names by [relevance], most relevant first.
 */
class RepoMapGetDefinitionsInlinedSortedByDescendingClosure(private val relevance: (String) -> Double) : Comparator<String> {
    /**
     * Putting b before a gives descending order; a NaN relevance sorts first.
     */
    override fun compare(a: String, b: String): Int = compareValues(relevance(b), relevance(a))
}
