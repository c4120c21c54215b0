/*
 * Wraps the list of commit search results so it serializes as one response object.
 */
package ai.grazie.code.indexing.model.search

import kotlinx.serialization.Serializable

@Serializable
data class SearchCommitsResponse(
    val commits: List<CommitSearchResult>,
)
