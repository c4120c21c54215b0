/*
 * Lets a directory traversal skip every path that the workspace provider marks as excluded.
 */
package ai.grazie.code.files.model.search.scan

import ai.grazie.code.files.model.WorkspaceProvider
import ai.solromex.rag.base.files.FileSystemProvider
import ai.solromex.rag.base.files.filter.TraversalFilter

internal class ExcludingFileFilter<Path>(
    private val workspaceProvider: WorkspaceProvider<Path>,
) : TraversalFilter<Path> {
    
    /**
     * Returns false, which hides the path, exactly when isExcluded reports it.
     */
    override suspend fun show(path: Path, fs: FileSystemProvider.ReadOnly<Path>): Boolean = !workspaceProvider.isExcluded(path)
}
