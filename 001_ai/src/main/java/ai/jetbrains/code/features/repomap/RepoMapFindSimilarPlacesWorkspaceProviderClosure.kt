/*
 * Workspace provider that reports no path as excluded and throws UnsupportedOperationException if
 * asked for workspace roots or the root of a path.
 */
package ai.jetbrains.code.features.repomap

import ai.grazie.code.files.model.WorkspaceProvider
import kotlinx.coroutines.flow.Flow

class RepoMapFindSimilarPlacesWorkspaceProviderClosure<Path> : WorkspaceProvider<Path> {
    override suspend fun workspaceRoots(): Flow<Path> = throw UnsupportedOperationException("should not be called")
    override suspend fun findWorkspaceRoot(path: Path): Path {
        throw UnsupportedOperationException("should not be called")
    }
    override suspend fun isExcluded(path: Path): Boolean = false
}
