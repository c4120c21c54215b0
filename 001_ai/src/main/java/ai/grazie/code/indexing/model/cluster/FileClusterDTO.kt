/*
 * Serializable file-cluster record: an id, three hash strings, a depth, and a chunk count that
 * defaults to null.
 */
package ai.grazie.code.indexing.model.cluster

import kotlinx.serialization.Serializable

@Serializable
data class FileClusterDTO(
    val id: String,
    val hash: String,
    val childHash: String,
    val pathsHash: String,
    val depth: Int,
    val chunkCount: Int? = null,
)
