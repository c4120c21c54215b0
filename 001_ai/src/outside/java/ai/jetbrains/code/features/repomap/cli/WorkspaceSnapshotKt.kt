package ai.jetbrains.code.features.repomap.cli

import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.jvm.JVMWorkspaceProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.files.model.filter.toExcludingTraversalFilter
import ai.grazie.code.files.model.ignore.DotIgnoreFilter
import ai.grazie.code.files.model.ignore.createTopLevelDotIgnoreFilter
import ai.grazie.code.files.model.ignore.toTraversalFilter
import ai.grazie.code.files.model.traverseAllFilesUnder
import ai.grazie.code.vcs.jvm.getGitTrackedFiles
import ai.solromex.rag.base.files.JVMFileSystemProvider
import ai.solromex.rag.base.files.filter.TraversalFilter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import java.nio.file.Path
import kotlin.io.path.fileSize
import kotlin.io.path.isRegularFile
import kotlin.time.TimeSource

/**
 * Builds a workspace snapshot of the project from [projectPath].
 *
 * If the project is tracked by Git, it collects the files tracked by Git.
 * Otherwise, it collects **all** files under the project that are not filtered out by `.gitignore`
 * and other ignore sources.
 *
 * However, we only care about a subset of files within the project - those that are:
 * - accepted by [supportedLanguages] (if any language is specified)
 * - smaller than [maxFileSize]
 * - in case there are more files left, at most [maxFilesProcessed] files.
 *
 * @param projectPath the project to build the snapshot index for
 * @param pathsToIgnore additionally filter these "would-be" processed files when the files are not taken from Git
 * @param maxFileSize individual file size limit
 * @param maxFilesProcessed how many files, at most, should be included in the snapshot
 * @param supportedLanguages filter files to be included in the snapshot by these languages
 * @return a new [WorkspaceSnapshot] instance
 */
suspend fun buildWorkspaceSnapshot(
    projectPath: Path,
    pathsToIgnore: Regex? = null,
    maxFileSize: Long = 102400L,
    maxFilesProcessed: Int = Int.MAX_VALUE,
    supportedLanguages: LanguageSet = LanguageSet.Any
): WorkspaceSnapshot {
    println("Building a workspace snapshot for ${projectPath.toAbsolutePath()} [pathsToIgnore=$pathsToIgnore, maxFileSize=$maxFileSize, maxFilesProcessed=$maxFilesProcessed, supportedLanguages=$supportedLanguages]")
    // Measures only file collection and filtering, not creation of the provider.
    val traversalTimeStart = TimeSource.Monotonic.markNow()

    val roots = setOf(projectPath)
    val fileSystem = JVMFileSystemProvider.ReadOnly
    val allFiles =
        getGitTrackedFiles(projectPath)?.let { files ->
            println("Collected ${files.size} tracked files from Git. Only .gitignore paths are excluded, e.g. ${DotIgnoreFilter.ALL_AI_IGNORE_FILE_NAMES} are not used for filtering.")
            // Git-tracked files skip pathsToIgnore and the ignore-file filter; only the type and
            // size checks below still apply.
            files.asFlow()
        } ?: run {
            // Used only when getGitTrackedFiles returns null; a path is kept only if both the
            // ignore-file filter and the regex filter accept it.
            val dotIgnoreFilter = roots.createTopLevelDotIgnoreFilter(fileSystem).toTraversalFilter()
            // With no pathsToIgnore, TraversalFilter.any() makes the conjunction reduce to the
            // ignore-file filter.
            val regexFilter = pathsToIgnore?.toExcludingTraversalFilter(roots) ?: TraversalFilter.any()
            roots.traverseAllFilesUnder(fileSystem, dotIgnoreFilter.and(regexFilter))
        }

    // The language check runs first, so a file of an unsupported language is never stat'ed. Size
    // must be strictly below maxFileSize: with the default 102400, a file of exactly 102400 bytes
    // is dropped.
    val allAcceptedFiles = allFiles.filter { path ->
        if (supportedLanguages != LanguageSet.Any && JVMLanguageProvider.language(path) !in supportedLanguages) return@filter false
        path.isRegularFile() && path.fileSize() < maxFileSize
    }.let { files ->
        if (maxFilesProcessed == Int.MAX_VALUE) files else files.take(maxFilesProcessed)
    }.toList()
    println("Files for the workspace snapshot have been collected in ${traversalTimeStart.elapsedNow()}")

    // Set lookup keeps the per-path isExcluded check cheap; the list keeps the traversal order for
    // the snapshot.
    val provider = workspaceProviderAcceptingSpecifiedFilesAndAllDirs(projectPath, allAcceptedFiles.toSet())

    return WorkspaceSnapshot(provider, allAcceptedFiles)
}

/**
 * Returns a [WorkspaceProvider] that uses a delegate [JVMWorkspaceProvider] under the hood.
 *
 * The returned provider never excludes directories and only excludes regular files not contained in
 * the [files].
 */
private suspend fun workspaceProviderAcceptingSpecifiedFilesAndAllDirs(projectPath: Path, files: Set<Path>): WorkspaceProvider<Path> {
    val roots = setOf(projectPath)
    // The delegate only supplies roots; its ignore filter does not affect isExcluded, which is
    // overridden below.
    val delegate = JVMWorkspaceProvider(roots, roots.createTopLevelDotIgnoreFilter(JVMFileSystemProvider.ReadOnly).toTraversalFilter())

    return object : WorkspaceProvider<Path> {
        override suspend fun findWorkspaceRoot(path: Path): Path = delegate.findWorkspaceRoot(path)
        override suspend fun workspaceRoots(): Flow<Path> = delegate.workspaceRoots()
        // A directory is never excluded, so traversal can always reach the accepted files nested
        // inside it; any regular file outside the collected set is excluded, whatever the ignore
        // filter says.
        override suspend fun isExcluded(path: Path): Boolean = path.isRegularFile() && path !in files
    }
}
