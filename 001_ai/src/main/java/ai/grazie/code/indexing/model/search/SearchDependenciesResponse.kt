/*
 * Serializable response holding dependency search results with content, plus a map from string
 * keys to Long timing values.
 */
package ai.grazie.code.indexing.model.search

import kotlinx.serialization.Serializable

@Serializable
data class SearchDependenciesResponse(
    val results: List<SearchResultWithContent>,
    val timings: Map<String, Long>,
)
