package ai.grazie.code.files.model

import kotlinx.coroutines.flow.Flow

/**
 * The roots of a workspace and which paths under them are left out.
 */
interface WorkspaceProvider<Path> {
    /**
     * The root that [path] lies under, or null when it lies outside the workspace.
     */
    suspend fun findWorkspaceRoot(path: Path): Path?

    suspend fun workspaceRoots(): Flow<Path>

    suspend fun isExcluded(path: Path): Boolean

    /**
     * Only findWorkspaceRoot is consulted, so an excluded path still counts as in the workspace.
     */
    suspend fun isInWorkspace(path: Path): Boolean = findWorkspaceRoot(path) != null
}
