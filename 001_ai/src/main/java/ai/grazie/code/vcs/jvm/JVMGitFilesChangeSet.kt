/*
 * Holds the added, removed and modified git-relative paths of one change, built either from plain
 * path strings or as the union with another change set.
 */
package ai.grazie.code.vcs.jvm

import ai.grazie.code.vcs.model.GitFilesChangeSet
import ai.grazie.code.vcs.model.GitRelativePath
import java.nio.file.Path

data class JVMGitFilesChangeSet(
    override val added: Set<GitRelativePath<Path>>,
    override val removed: Set<GitRelativePath<Path>>,
    override val modified: Set<GitRelativePath<Path>>,
) : GitFilesChangeSet<Path> {

    /**
     * Each category becomes the union of both sides: this side's paths come first, then the other
     * side's new ones. Duplicates collapse, and fresh sets are built, so neither input is
     * modified.
     */
    override fun mergeWith(other: GitFilesChangeSet<Path>): GitFilesChangeSet<Path> = JVMGitFilesChangeSet(
        this.added.toMutableSet().also { it.addAll(other.added) },
        this.removed.toMutableSet().also { it.addAll(other.removed) },
        this.modified.toMutableSet().also { it.addAll(other.modified) },
    )

    companion object {
        // Wraps each string in a JVMGitRelativePath; collecting into a LinkedHashSet keeps the
        // input iteration order.
        public fun fromPaths(added: Set<String>, removed: Set<String>, modified: Set<String>): JVMGitFilesChangeSet = JVMGitFilesChangeSet(
            added.mapTo(LinkedHashSet()) { JVMGitRelativePath(it) },
            removed.mapTo(LinkedHashSet()) { JVMGitRelativePath(it) },
            modified.mapTo(LinkedHashSet()) { JVMGitRelativePath(it) },
        )
    }
}
