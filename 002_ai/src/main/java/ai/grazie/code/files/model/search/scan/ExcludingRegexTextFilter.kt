/*
 * Hides workspace-excluded paths from a traversal, using the same single isExcluded check as the
 * file and plain-text filters.
 */
package ai.grazie.code.files.model.search.scan

import ai.grazie.code.files.model.WorkspaceProvider
import ai.solromex.rag.base.files.FileSystemProvider
import ai.solromex.rag.base.files.filter.TraversalFilter

internal class ExcludingRegexTextFilter<Path>(
    private val workspaceProvider: WorkspaceProvider<Path>,
) : TraversalFilter<Path> {

    /**
     * A true result means the path stays in the traversal.
     */
    override suspend fun show(path: Path, fs: FileSystemProvider.ReadOnly<Path>): Boolean = !workspaceProvider.isExcluded(path)
}
