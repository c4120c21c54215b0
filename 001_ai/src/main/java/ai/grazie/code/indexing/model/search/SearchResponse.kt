package ai.grazie.code.indexing.model.search

import ai.grazie.code.indexing.model.SourcePosition
import kotlinx.serialization.Serializable

/**
 * The chunks found by a search, best first, each at its position in the repository.
 */
@Serializable
data class SearchResponse(
    val res: List<SearchResult>,
) {
    /**
     * Holds a position and a score only; SearchResultWithContent also carries the chunk text.
     */
    @Serializable
    data class SearchResult(
        val sourcePosition: SourcePosition,
        val score: Double,
    )
}
