package ai.grazie.code.indexing.model.snapshot

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/** A repository [repo] at revision [rev]. */
@SafeJsExport
@Serializable
data class Snapshot(val repo: String, val rev: String)

/** Which indexer built a snapshot's indices. */
@SafeJsExport
@Serializable
enum class SnapshotIndexerType {
    /**
     * This is the only constant, so any other serialized name fails to decode.
     */
    UNSPECIFIED,
}
