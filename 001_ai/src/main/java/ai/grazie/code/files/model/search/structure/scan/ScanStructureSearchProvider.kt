package ai.grazie.code.files.model.search.structure.scan

import ai.grazie.code.files.model.search.structure.StructureSearchProvider
import ai.solromex.rag.base.files.FileSystemProvider
import ai.solromex.rag.base.files.filter.TraversalFilter
import io.github.oshai.kotlinlogging.KLogger
import io.github.oshai.kotlinlogging.KotlinLogging
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Finds paths by walking the file system from the search root, depth first, parents before children.
 * Paths hidden by [filter] (or by the filter of a search) are skipped with their subtrees.
 */
class ScanStructureSearchProvider<Path>(
    internal val fs: FileSystemProvider.ReadOnly<Path>,
    private val filter: TraversalFilter<Path> = TraversalFilter.any(),
) : StructureSearchProvider<Path> {
    /**
     * A path must pass both the provider's own filter and the filter of this search.
     */
    override suspend fun search(
        path: Path,
        filter: TraversalFilter<Path>,
        query: (Path) -> Boolean,
    ): Flow<StructureSearchProvider.PathMatch<Path>> = searchRecursively(path, { query(it) }, this.filter.and(filter))

    /**
     * The flow is cold: nothing is walked until it is collected, and each collection walks the
     * tree again.
     */
    internal fun searchRecursively(
        path: Path,
        query: suspend (Path) -> Boolean,
        filter: TraversalFilter<Path>,
    ): Flow<StructureSearchProvider.PathMatch<Path>> =
        flow { ScanStructureSearchProviderSearchRecursivelyClosure(filter, path, this@ScanStructureSearchProvider, query)(this) }

    internal companion object {
        val logger: KLogger = KotlinLogging.logger { }
    }
}
