package ai.grazie.code.vcs.model

/**
 * A path inside a git repository, relative to its root.
 */
interface GitRelativePath<Path> {
    /**
     * Relative to the repository root; resolvePath turns it into a full location.
     */
    val path: String

    val parentDirectory: GitRelativePath<Path>

    /**
     * The path resolved against [parent], usually the repository root.
     */
    fun resolvePath(parent: Path): Path

    /**
     * Whether [other] lies at or under this path.
     */
    fun contains(other: GitRelativePath<Path>): Boolean
}
