/*
 * A traversal filter that keeps a path only while the workspace provider does not report it as
 * excluded.
 */
package ai.grazie.code.files.model.search.scan

import ai.grazie.code.files.model.WorkspaceProvider
import ai.solromex.rag.base.files.FileSystemProvider
import ai.solromex.rag.base.files.filter.TraversalFilter

internal class ExcludingPlainTextFilter<Path>(
    private val workspaceProvider: WorkspaceProvider<Path>,
) : TraversalFilter<Path> {
    
    /**
     * Excluded paths yield false, so the traversal leaves them out.
     */
    override suspend fun show(path: Path, fs: FileSystemProvider.ReadOnly<Path>): Boolean = !workspaceProvider.isExcluded(path)
}
