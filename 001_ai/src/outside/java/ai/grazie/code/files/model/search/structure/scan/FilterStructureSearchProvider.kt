package ai.grazie.code.files.model.search.structure.scan

import ai.grazie.code.files.model.search.structure.StructureSearchProvider
import ai.solromex.rag.base.files.FileSystemProvider
import ai.solromex.rag.base.files.filter.TraversalFilter
import kotlinx.coroutines.flow.Flow

/**
 * Implementation of [StructureSearchProvider.Filter] that scans paths using [ScanStructureSearchProvider].
 *
 * @property fs See [FileSystemProvider.ReadOnly]
 * @param filter Provider that determines which paths can be included in the search.
 * */
class FilterStructureSearchProvider<Path>(
    val fs: FileSystemProvider.ReadOnly<Path>,
    filter: TraversalFilter<Path> = TraversalFilter.any(),
) : StructureSearchProvider.Filter<Path> {
    /**
     * Scanner built once with the constructor filter, which limits which paths any search may
     * include.
     */
    private val scan: ScanStructureSearchProvider<Path> = ScanStructureSearchProvider<Path>(fs, filter)

    override suspend fun search(
        query: TraversalFilter<Path>,
        path: Path,
        filter: TraversalFilter<Path>
    ): Flow<StructureSearchProvider.PathMatch<Path>> {
        // The query filter is turned into a predicate by calling show for each path; the separate
        // filter argument restricts traversal.
        return scan.search({ query.show(it, fs) }, path, filter)
    }
}
