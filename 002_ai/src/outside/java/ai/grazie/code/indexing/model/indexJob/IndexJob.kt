/*
 * Records one index job: repository, descriptor, status, revisions, timing and an optional
 * reschedule period.
 */
package ai.grazie.code.indexing.model.indexJob

import ai.grazie.code.indexing.model.IndexDescriptor
import ai.grazie.code.indexing.model.repository.RepositoryExtended
import ai.grazie.utils.mpp.time.Timestamp
import kotlinx.serialization.Serializable

/**
 * Every property type must also be serializable for the generated serializer.
 */
@Serializable
data class IndexJob(
    val id: UInt,
    val repository: RepositoryExtended,
    val revisionInProgress: String?,
    val revision: String?,
    val descriptor: IndexDescriptor,
    val status: IndexJobStatus,
    val updatedAt: Timestamp,
    val scheduledAt: Timestamp,
    val lastIndexedAt: Timestamp?,
    val reschedulePeriod: Int?
)
