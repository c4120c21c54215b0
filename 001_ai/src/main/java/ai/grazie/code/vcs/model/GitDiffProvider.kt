package ai.grazie.code.vcs.model

/**
 * Diffs of a repository, given as values of type [Diff] (e.g. the unified diff text).
 */
interface GitDiffProvider<Path, Diff> {
    /**
     * The changes the commit of [ref] made.
     */
    suspend fun diff(ref: GitRef<Path>, paths: List<String>, ignoreWhitespace: Boolean): Diff?

    /**
     * The changes from the parent of `range.first` to `range.second`.
     */
    suspend fun diff(repositoryRoot: Path, range: Pair<String, String>, paths: List<String>, ignoreWhitespace: Boolean): Diff?

    /**
     * The uncommitted changes: the working tree against the index, or with [onlyCached] the index against HEAD.
     */
    suspend fun diff(repositoryRoot: Path, paths: List<String>, ignoreWhitespace: Boolean, onlyCached: Boolean): Diff?

    /**
     * The text of [relativePath] at [revision], or null when it is binary.
     */
    suspend fun getContentsAtRevision(
        repositoryRoot: Path,
        revision: String,
        relativePath: GitRelativePath<Path>,
        ignoreWhitespace: Boolean
    ): String?

    suspend fun getUntracked(repositoryRoot: Path, excludeStandard: Boolean): Set<GitRelativePath<Path>>

    /**
     * Lists changed files by kind rather than diff text. The result can be combined with another
     * change set through GitFilesChangeSet.mergeWith.
     */
    suspend fun localChanges(repositoryRoot: Path): GitFilesChangeSet<Path>
}
