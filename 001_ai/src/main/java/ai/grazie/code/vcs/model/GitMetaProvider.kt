package ai.grazie.code.vcs.model

/**
 * Reads facts about a repository: its remotes, its root and the branches holding a commit.
 */
interface GitMetaProvider<Path> {
    /**
     * The list may be empty when the repository has no remotes.
     */
    suspend fun remotes(repositoryRoot: Path): List<GitRemote>

    /**
     * The root of the repository holding [path], or null when it is in none.
     */
    suspend fun getRepositoryRoot(path: Path): Path?

    suspend fun getBranches(repositoryRoot: Path, hash: String, remoteOnly: Boolean): Set<String>
}
