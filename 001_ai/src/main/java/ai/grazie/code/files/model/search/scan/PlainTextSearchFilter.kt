package ai.grazie.code.files.model.search.scan

import ai.grazie.code.files.model.WorkspaceProvider
import ai.solromex.rag.base.files.FileSystemProvider
import ai.solromex.rag.base.files.filter.TraversalFilter

/**
 * Filter implementation used for file or directory traversal during plain text search operations.
 * This filter leverages the given `WorkspaceProvider` to check if the current path or file
 * should be excluded from further processing in the traversal process.
 *
 * @param TPath The type representing a file or directory path.
 * @property workspaceProvider An instance responsible for determining whether a path is considered excluded.
 */
internal class PlainTextSearchFilter<TPath>(
    private val workspaceProvider: WorkspaceProvider<TPath>,
) : TraversalFilter<TPath> {
    /**
     * Keeps a path only when the workspace provider does not exclude it. The file system argument
     * is unused, so file contents and attributes play no part in the decision.
     */
    override suspend fun show(
        path: TPath,
        fs: FileSystemProvider.ReadOnly<TPath>,
    ): Boolean {
        // Directories are checked like files, so excluding a directory leaves its contents out of
        // the plain text search.
        return !workspaceProvider.isExcluded(path)
    }
}
