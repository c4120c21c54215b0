package ai.jetbrains.code.features.repomap

import ai.grazie.code.files.model.WorkspaceProvider

/**
 * Only isExcluded is usable here, and it excludes nothing; asking for roots or a workspace root
 * throws.
 */
class RepoMapFindSimilarPlacesWorkspaceProviderClosure : WorkspaceProvider {
    override suspend fun workspaceRoots(): List<Path> = throw UnsupportedOperationException("should not be called")
    override suspend fun findWorkspaceRoot(path: LocalFile): Path {
        throw UnsupportedOperationException("should not be called")
    }
    override suspend fun isExcluded(path: LocalFile): Boolean = false
}
