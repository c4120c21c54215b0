/*
 * Holds one repository together with its index descriptor and index size in bytes.
 */
package ai.grazie.code.indexing.model.search

import ai.grazie.code.indexing.model.IndexDescriptor
import ai.grazie.code.indexing.model.repository.RepositoryIdentifier
import kotlinx.serialization.Serializable

/**
 * Lets kotlinx.serialization encode and decode this record.
 */
@Serializable
data class IndexedRepositoryAggregated(
    val repository: RepositoryIdentifier,
    val indexDescriptor: IndexDescriptor,
    val indexSizeBytes: Long,
)
