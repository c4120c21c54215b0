package ai.jetbrains.code.features.repomap.completion.context.path

import ai.grazie.code.features.common.completion.context.OffsetKey
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.common.completion.context.path.PathCollector
import ai.jetbrains.code.features.repomap.RepoMap
import ai.solromex.rag.base.files.DocumentProvider
import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

/**
 * Supplies completion context paths from a repository map's similar places, reading file sizes
 * through fs and passing documentProvider on to the map lookup.
 */
class SimilarPlacesByRepomapPathCollector<Path : Any, Reference : Any>(
    private val fs: FileSystemProvider.ReadOnly<Path>,
    private val getRepoMap: () -> RepoMap<Path, Reference>,
    private val documentProvider: DocumentProvider<Path, *>,
    private val configuration: PathCollector.Configuration,
) : PathCollector<Path> {
    /**
     * Calls getRepoMap on every invocation, so each lookup uses whatever map the supplier returns
     * at that moment.
     */
    override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) {
        // Drops places in the origin file itself and files whose size reaches the limit: with a
        // limit of 1000, size 1000 is skipped and 999 kept. Each kept place becomes a path
        // labelled with its source name, carrying its offset under OffsetKey.
        emitAll(getRepoMap()
            .findSimilarPlaces(origin, offset, documentProvider)
            .asFlow()
            .filter { it.path != origin }
            .filter { fs.size(it.path) < configuration.fileSizeLimit }
            .map { ContextPath(it.path, "SimilarPlacesByRepomap").apply { put(OffsetKey, it.offset) } }
        )
    }
}
