package ai.grazie.code.indexing.model.search

import ai.grazie.code.indexing.model.SourcePosition
import kotlinx.serialization.Serializable

/**
 * A found chunk with its text.
 */
@Serializable
data class SearchResultWithContent(
    val sourcePosition: SourcePosition,
    val score: Double,
    val content: String,
)
