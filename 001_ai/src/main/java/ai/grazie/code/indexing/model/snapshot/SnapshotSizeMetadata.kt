/*
 * Holds snapshot size figures as a serializable record: total file count and size in KB, plus
 * processed files, kilobytes and loc.
 */
package ai.grazie.code.indexing.model.snapshot

import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails unless all five Long fields are present.
 */
@Serializable
data class SnapshotSizeMetadata(
    val filesCount: Long,
    val filesSizeKB: Long,
    val filesProcessed: Long,
    val kBytesProcessed: Long,
    val locProcessed: Long,
)
