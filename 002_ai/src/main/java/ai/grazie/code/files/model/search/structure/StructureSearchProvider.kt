package ai.grazie.code.files.model.search.structure

import ai.solromex.rag.base.files.filter.TraversalFilter
import kotlinx.coroutines.flow.Flow

/**
 * A provider for searching files by their organizational structure.
 *
 * File structure search lets you find files based on their location in the file system hierarchy,
 * rather than their content.
 *
 * @see [TraversalFilter]
 */
public interface StructureSearchProvider<TPath> {
    /**
     * Searches for files and directories according to provided paths matching.
     *
     * @param path The path to base the search on. Can be a directory or a specific file.
     * @param filter A [TraversalFilter] used to further restrict which files or directories are included in the search.
     *   If not specified, all files and directories are included.
     * @param query the paths matching rule.
     * @return A [Flow] of [PathMatch] objects, each containing:
     *    - path: Path to the matching file or directory.
     *
     */
    public suspend fun search(
        path: TPath,
        filter: TraversalFilter<TPath> = TraversalFilter.any(),
        query: (TPath) -> Boolean
    ): Flow<PathMatch<TPath>>

    /**
     * Wraps one matching path; equality and hashing come from the data class, so identical paths
     * compare equal.
     */
    public data class PathMatch<TPath>(val path: TPath)
}
