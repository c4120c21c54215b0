/*
 * Holds a serializable record of a repository and revision with its indexer type, branch set and
 * indexer library version, and can reduce itself to a plain Snapshot.
 */
package ai.grazie.code.indexing.model.snapshot

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

@Serializable
@SafeJsExport
data class SnapshotExtended(
    val repo: String,
    val rev: String,
    val indexerType: SnapshotIndexerType = SnapshotIndexerType.UNSPECIFIED,
    val branches: Set<String> = emptySet(),
    val indexerLibraryVersion: String? = null,
) {
    /**
     * Keeps only repo and rev; indexer type, branches and library version are dropped.
     */
    fun asSnapshot() = Snapshot(repo, rev)

    /**
     * Labels fields as repository and revision rather than by their property names, and prints a
     * null library version as "null".
     */
    override fun toString(): String {
        return "repository=$repo,revision=$rev,branches=$branches,indexerType=$indexerType,indexerLibraryVersion=$indexerLibraryVersion"
    }

    companion object
}
