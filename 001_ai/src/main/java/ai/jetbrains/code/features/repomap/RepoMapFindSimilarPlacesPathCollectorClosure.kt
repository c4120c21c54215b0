/*
 * Emits a context path for each path returned by getPathsWithCommonOutgoingEdges for the origin,
 * sorted by shared-edge count from highest to lowest.
 */
package ai.jetbrains.code.features.repomap

import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.common.completion.context.path.PathCollector
import kotlinx.coroutines.flow.FlowCollector

class RepoMapFindSimilarPlacesPathCollectorClosure<Path : Any>(private val repoMap: RepoMap<Path, *>) : PathCollector<Path> {
    override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) {
        val comp = repoMap.comparator()
        // Equal counts fall back to the repo map's path comparator, so the order is stable across
        // runs; for example, counts A=2 and B=3 emit B, then A.
        for (o in repoMap.getPathsWithCommonOutgoingEdges(origin).entries.sortedWith(compareByDescending<Map.Entry<Path, Int>> { it.value }.thenBy(comp, {it.key}))) {
            emit(ContextPath(o.key, "CommonOutgoingEdges"))
        }
    }
}
