/*
 * Compares pairs by their second value in reverse, so sorting puts the largest values first.
 */
package ai.jetbrains.code.features.repomap

class RepoMapCalculatePageRankLambdaInlinedSortedByDescendingClosure41x1<K, V : Comparable<V>>: Comparator<Pair<K, V> > {
    override fun compare(o1: Pair<K, V>, o2: Pair<K, V>) = compareValues(o2.second, o1.second)
}
