package ai.grazie.code.vcs.model

/**
 * Reads the commit history of a repository.
 */
interface GitLogProvider<Path> {
    /**
     * Commits in `range.first..range.second`, newest first.
     */
    suspend fun log(range: Pair<String, String>, repositoryRoot: Path): List<GitCommit>

    /**
     * Null when there is no head commit, so callers must handle its absence.
     */
    suspend fun headCommit(repositoryRoot: Path): GitCommit?
}
