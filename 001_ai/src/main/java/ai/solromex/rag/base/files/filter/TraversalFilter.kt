package ai.solromex.rag.base.files.filter

import ai.solromex.rag.base.files.FileSystemProvider

/**
 * Decides which paths a file-system walk shows; a hidden directory is not entered.
 */
fun interface TraversalFilter<Path> {
    /**
     * The file system is passed in so a filter can look the path up through the same provider.
     * and() stops at the first filter that hides the path.
     */
    suspend fun show(path: Path, fs: FileSystemProvider.ReadOnly<Path>): Boolean

    suspend fun hide(path: Path, fs: FileSystemProvider.ReadOnly<Path>): Boolean = !show(path, fs)

    /**
     * Shows a path only when both filters show it.
     */
    fun and(other: TraversalFilter<Path>): TraversalFilter<Path> =
        TraversalFilter { path, fs -> show(path, fs) && other.show(path, fs) }

    companion object {
        /**
         * Shows every path.
         */
        fun <Path> any(): TraversalFilter<Path> = TraversalFilter { _, _ -> true }
    }
}
