/*
 * Serializable record of one indexing job: its repository, descriptor, status, two nullable
 * revisions and scheduling timestamps.
 */
package ai.grazie.code.indexing.model.indexJob

import ai.grazie.code.indexing.model.IndexDescriptor
import ai.grazie.code.indexing.model.repository.RepositoryExtended
import ai.grazie.utils.mpp.time.Timestamp
import kotlinx.serialization.Serializable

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

    val reschedulePeriod: Int?,
) {
    /**
     * Empty, so companion extension functions can be declared on IndexJob.
     */
    companion object
}
