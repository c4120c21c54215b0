package ai.grazie.code.files.jvm

import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.files.model.ignore.DotIgnoreFilter
import ai.solromex.rag.base.files.JVMFileSystemProvider
import java.nio.file.Path
import kotlin.io.path.exists
import kotlin.io.path.isDirectory
import kotlin.io.path.isHidden
import kotlin.io.path.relativeTo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow

/**
 * Workspace provider for JVM file systems.
 */
public class JVMWorkspaceProvider(
    private val roots: Set<Path>,
    private val pathsToIgnore: Regex? = null
) : WorkspaceProvider<Path> {

    private val fs = JVMFileSystemProvider.ReadOnly

    /**
     * Built synchronously here so every later isExcluded call can use the filter without
     * suspending on its creation.
     */
    private val dotIgnoreFilter = runBlocking {
        DotIgnoreFilter.createFromFilenames(this@JVMWorkspaceProvider, fs, DotIgnoreFilter.ALL_DOT_IGNORE_FILE_NAMES.toList())
    }

    init {
        roots.forEach {
            require(it.isDirectory()) { "$it is not a directory" }
        }
    }

    override suspend fun findWorkspaceRoot(path: Path): Path? =
        withContext(Dispatchers.IO) {
            // A path that does not exist yet cannot be resolved, so it is compared as given;
            // symlinked existing paths resolve before matching.
            val canonicalPath = if (path.exists()) path.toRealPath() else path

            // Returns the first matching root in set iteration order; nested roots may match more
            // than one.
            roots.find { root ->
                canonicalPath.startsWith(root.toRealPath())
            }
        }

    override suspend fun workspaceRoots(): Flow<Path> =
        roots.asFlow()

    override suspend fun isExcluded(path: Path): Boolean {
        // Paths outside every root are never excluded.
        val workspaceRoot = findWorkspaceRoot(path) ?: return false

        if (path.isHidden() || isIgnoredByRegex(path, workspaceRoot)) {
            return true
        }

        return dotIgnoreFilter.isIgnored(path)
    }

    private fun isIgnoredByRegex(path: Path, workspaceRoot: Path): Boolean {
        if (pathsToIgnore != null) {
            // Matching uses contains, so the pattern may hit anywhere in the root-relative path
            // unless anchored.
            val relativePath = path.relativeTo(workspaceRoot).toString()
            if (relativePath.contains(pathsToIgnore)) {
                return true
            }
        }
        return false
    }
}
