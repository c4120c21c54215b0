package ai.grazie.code.files.model.search.scan

import ai.grazie.code.files.model.WorkspaceProvider
import ai.solromex.rag.base.files.FileSystemProvider
import ai.solromex.rag.base.files.filter.TraversalFilter

/**
 * ScanFileSearchFilter is a filter for directory traversal that uses a `WorkspaceProvider`
 * to determine whether a file or directory should be included in the search results.
 *
 * @param TPath The type representing a file or directory path.
 * @property workspaceProvider The `WorkspaceProvider` responsible for indicating whether
 *                             paths should be filtered out based on specific exclusion rules.
 */
internal class ScanFileSearchFilter<TPath>(
    private val workspaceProvider: WorkspaceProvider<TPath>,
) : TraversalFilter<TPath> {
    /**
     * Returns true to keep the path, so a path is kept unless the workspace provider excludes it.
     * The file system argument is not consulted; the decision rests only on the path itself.
     */
    override suspend fun show(
        path: TPath,
        fs: FileSystemProvider.ReadOnly<TPath>,
    ): Boolean {
        // Directories go through this check too, so an excluded directory is dropped along with
        // everything beneath it.
        return !workspaceProvider.isExcluded(path)
    }
}
