/*
 * Serializable, immutable record of three Long processing totals, encoded through
 * kotlinx.serialization.
 */
package ai.grazie.code.indexing.model.snapshot

import kotlinx.serialization.Serializable

@Serializable
data class SnapshotProcessedInfo(
    val filesProcessed: Long,
    val kBytesProcessed: Long,
    val locProcessed: Long,
)
