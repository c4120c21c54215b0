package ai.grazie.code.indexing.model.search

import kotlinx.serialization.Serializable

/** A found commit, by its [sha], with the [score] of the match. */
@Serializable
data class CommitSearchResult(val sha: String, val score: Double)
