/*
 * Serializable record pairing a repository identifier with its index descriptor and index size in
 * bytes.
 */
package ai.grazie.code.indexing.model.search

import ai.grazie.code.indexing.model.IndexDescriptor
import ai.grazie.code.indexing.model.repository.RepositoryIdentifier
import kotlinx.serialization.Serializable

/**
 * Fields serialize under their property names, so renaming one changes the encoded form.
 */
@Serializable
data class IndexedRepositoryAggregated(
    val repository: RepositoryIdentifier,
    val indexDescriptor: IndexDescriptor,
    val indexSizeBytes: Long
)
