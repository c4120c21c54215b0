/*
 * Declares a generic contract for searching paths from a starting point and returning matches as a
 * flow of wrapped paths.
 */
package ai.grazie.code.files.model.search.structure

import ai.solromex.rag.base.files.filter.TraversalFilter

import kotlinx.coroutines.flow.Flow

public interface StructureSearchProvider<TPath> {
    public data class PathMatch<TPath>(
        val path: TPath,
    )

    /**
     * Callers that pass no filter get TraversalFilter.any() by default.
     */
    public suspend fun search(
        path: TPath,
        filter: TraversalFilter<TPath> = TraversalFilter.any(),
        query: (TPath) -> Boolean,
    ): Flow<PathMatch<TPath>>
}
