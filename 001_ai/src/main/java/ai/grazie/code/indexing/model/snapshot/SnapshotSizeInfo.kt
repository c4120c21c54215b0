/*
 * Serializable, immutable pair of Long totals: the file count and the combined size in kilobytes.
 */
package ai.grazie.code.indexing.model.snapshot

import kotlinx.serialization.Serializable

@Serializable
data class SnapshotSizeInfo(
    val filesCount: Long,
    val filesSizeKB: Long,
)
