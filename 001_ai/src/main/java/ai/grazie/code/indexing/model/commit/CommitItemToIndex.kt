/*
 * Holds text to index with its source positions, item type, timestamp and sha;
 * kotlinx.serialization generates its serializer from these constructor properties.
 */
package ai.grazie.code.indexing.model.commit

import ai.grazie.code.indexing.model.IndexItemType
import ai.grazie.code.indexing.model.SourcePosition
import kotlinx.serialization.Serializable

@Serializable
class CommitItemToIndex(
    val data: String,
    val pos: List<SourcePosition>,
    val type: IndexItemType,
    val timestamp: Long,
    val sha: String,
)
