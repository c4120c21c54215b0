package ai.grazie.code.files.model.search.scan

import ai.grazie.code.files.model.WorkspaceProvider
import ai.solromex.rag.base.files.FileSystemProvider
import ai.solromex.rag.base.files.filter.TraversalFilter

/**
 * Filter used for regex-based text search to determine whether a file or directory should be included
 * in the traversal process. This filter leverages a `WorkspaceProvider` to check if a given path is
 * considered excluded based on specific exclusion rules.
 *
 * @param TPath the type representing a file or directory path
 * @param workspaceProvider provides the logic for determining whether a path should be excluded
 */
internal class RegexTextSearchFilter<TPath>(
    private val workspaceProvider: WorkspaceProvider<TPath>,
) : TraversalFilter<TPath> {
    /**
     * Keeps a path only when the workspace provider does not exclude it. The file system argument
     * is unused, so only the path itself decides the outcome.
     */
    override suspend fun show(
        path: TPath,
        fs: FileSystemProvider.ReadOnly<TPath>,
    ): Boolean {
        // Directories are checked as well, so an excluded directory removes its files from the
        // regex search.
        return !workspaceProvider.isExcluded(path)
    }
}
