package ai.grazie.code.vcs.model

/**
 * Files a diff adds, removes and modifies.
 */
interface GitFilesChangeSet<Path> {
    val added: Set<GitRelativePath<Path>>
    val removed: Set<GitRelativePath<Path>>
    val modified: Set<GitRelativePath<Path>>

    /**
     * Returns a combined change set. A path that falls under different kinds in the two sets
     * resolves as the implementation decides.
     */
    fun mergeWith(other: GitFilesChangeSet<Path>): GitFilesChangeSet<Path>
}
