/*
 * Serves a fixed set of directory roots as a workspace. Root lookup compares real locations on the
 * IO dispatcher, and exclusion applies only to paths inside some root.
 */
package ai.grazie.code.files.jvm

import ai.grazie.code.files.model.WorkspaceProvider
import ai.solromex.rag.base.files.JVMFileSystemProvider
import ai.solromex.rag.base.files.filter.TraversalFilter
import java.nio.file.Path
import kotlin.io.path.exists
import kotlin.io.path.isDirectory
import kotlin.io.path.isHidden
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow

/**
 * Workspace provider for JVM file systems.
 */
public class JVMWorkspaceProvider(
    private val roots: Set<Path>,
    private val filter: TraversalFilter<Path> = TraversalFilter.any(),
) : WorkspaceProvider<Path> {

    private val fs = JVMFileSystemProvider.ReadOnly

    init {
        roots.forEach {
            require(it.isDirectory()) { "$it is not a directory" }
        }
    }

    override suspend fun findWorkspaceRoot(path: Path): Path? =
        withContext(Dispatchers.IO) {
            // A missing path is compared as given, since toRealPath throws for it.
            val canonicalPath = if (path.exists()) path.toRealPath() else path

            // startsWith matches whole name elements, so /a/bc is not under /a/b; the first match
            // wins.
            roots.find { root ->
                canonicalPath.startsWith(root.toRealPath())
            }
        }

    override suspend fun workspaceRoots(): Flow<Path> =
        roots.asFlow()

    override suspend fun isExcluded(path: Path): Boolean {
        // Paths outside every root are never excluded.
        findWorkspaceRoot(path) ?: return false

        return path.isHidden() || filter.hide(path, fs)
    }
}
