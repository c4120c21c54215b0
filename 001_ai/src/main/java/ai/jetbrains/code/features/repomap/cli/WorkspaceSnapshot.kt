package ai.jetbrains.code.features.repomap.cli

import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.jvm.JVMWorkspaceProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.files.model.filter.toExcludingTraversalFilter
import ai.grazie.code.files.model.ignore.DotIgnoreFilter
import ai.grazie.code.files.model.ignore.createTopLevelDotIgnoreFilter
import ai.grazie.code.files.model.ignore.toTraversalFilter
import ai.grazie.code.files.model.traverseAllProjectFilesFrom
import ai.grazie.code.vcs.jvm.getGitTrackedFiles
import ai.solromex.rag.base.files.JVMFileSystemProvider
import ai.solromex.rag.base.files.filter.TraversalFilter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import java.nio.file.Files
import java.nio.file.Path
import kotlin.text.Regex
import kotlin.time.measureTimedValue

/**
 * Builds a [WorkspaceSnapshot] to process all files in the given [projectPath] suitable for the given criteria:
 * - file size < [maxFileSize] bytes;
 * - (optionally) file language is in [supportedLanguages];
 * - at most [maxFilesProcessed] files in total.
 *
 * Files are collected from Git (tracked files), if available. Otherwise, the workspace is traversed,
 * excluding paths ignored by the top-level dot-ignore files and (optionally) paths matching [pathsToIgnore].
 */
suspend fun buildWorkspaceSnapshot(
    projectPath: Path,
    pathsToIgnore: Regex? = null,
    maxFileSize: Long = 100 * 1024, // 100KB by default
    maxFilesProcessed: Int = Int.MAX_VALUE,
    supportedLanguages: LanguageSet = LanguageSet.Any,
): WorkspaceSnapshot {
    println("Building a workspace snapshot for ${projectPath.toAbsolutePath()} [pathsToIgnore=$pathsToIgnore, maxFileSize=$maxFileSize, maxFilesProcessed=$maxFilesProcessed, supportedLanguages=$supportedLanguages]")
    val roots = setOf(projectPath)
    val workspaceFileSystem = JVMFileSystemProvider.ReadOnly
    val ignoreFileFilters = createTopLevelDotIgnoreFilter(roots, workspaceFileSystem)
    // A null pathsToIgnore falls back to a filter accepting everything, so only the dot-ignore
    // rules exclude paths.
    val traversalFilter = ignoreFileFilters.toTraversalFilter()
        .and(
            pathsToIgnore?.toExcludingTraversalFilter(roots) ?: TraversalFilter.any(),
        )
    val workspaceProvider = JVMWorkspaceProvider(roots, traversalFilter)

    // Collect all files in the project. Get from Git, if available.
    val filesToProcess = measureTimedValue {
        val allFiles = getGitTrackedFiles(projectPath)?.let {
            // Git-tracked files bypass the traversal filter entirely, so neither the dot-ignore
            // filters nor pathsToIgnore apply on this branch.
            println("Collected ${it.size} tracked files from Git. Only .gitignore paths are excluded, e.g. ${DotIgnoreFilter.ALL_AI_IGNORE_FILE_NAMES} are not used for filtering.")
            it.asFlow()
        } ?: traverseAllProjectFilesFrom(listOf(projectPath), workspaceFileSystem, workspaceProvider)

        // The language check runs first, before any file-system call. The size bound is strict, so
        // a file of exactly maxFileSize bytes is dropped, and with maxFileSize of zero nothing
        // passes.
        allFiles
            .filter {
                (supportedLanguages == LanguageSet.Any ||
                    // Filter by supported languages.
                    supportedLanguages.contains(JVMLanguageProvider.language(it) ?: return@filter false)
                    ) &&
                    // Filter by size and correctness.
                    Files.isRegularFile(it) &&
                    Files.size(it) < maxFileSize
            }
            .let { if (maxFilesProcessed == Int.MAX_VALUE) it else it.take(maxFilesProcessed) }
            .toList()
    }.also {
        // The duration covers collection and filtering but not building the provider.
        println("Files for the workspace snapshot have been collected in ${it.duration}")
    }.value

    // Build a workspace provider that accepts only the specified files.
    val workspaceProviderAcceptingSpecifiedFilesAndAllDirs = workspaceProviderAcceptingSpecifiedFilesAndAllDirs(
        projectPath = projectPath,
        files = filesToProcess.toSet(),
    )
    // The list keeps the collection order and is capped at maxFilesProcessed; the provider gets
    // the same paths as a set, for lookup.
    return WorkspaceSnapshot(
        workspaceProvider = workspaceProviderAcceptingSpecifiedFilesAndAllDirs,
        files = filesToProcess,
    )
}

/**
 * Creates a [WorkspaceProvider] that accepts only the specified [files] and traverses all dirs under workspace roots.
 */
private suspend fun workspaceProviderAcceptingSpecifiedFilesAndAllDirs(
    projectPath: Path,
    files: Set<Path>,
): WorkspaceProvider<Path> {
    val roots = setOf(projectPath)
    val workspaceFileSystem = JVMFileSystemProvider.ReadOnly
    val ignoreFileFilters = createTopLevelDotIgnoreFilter(roots, workspaceFileSystem)
    val traversalFilter = ignoreFileFilters.toTraversalFilter()

    // Create custom workspace provider that accepts only the specified files and traverses all dirs under workspace roots
    val customWorkspaceProvider = object : WorkspaceProvider<Path> {
        // Root lookup and the root list are delegated here, while exclusion is decided only by the
        // file set below, so the dot-ignore filter built above does not affect isExcluded.
        private val workspaceProvider = JVMWorkspaceProvider(roots, traversalFilter)

        override suspend fun findWorkspaceRoot(path: Path): Path? = (workspaceProvider.findWorkspaceRoot(path))
        override suspend fun workspaceRoots(): Flow<Path> = workspaceProvider.workspaceRoots()
        override suspend fun isExcluded(path: Path): Boolean {
            // Directories are never excluded, so traversal still descends into every folder that
            // can hold a selected file. Files are matched by exact Path equality, so a path given
            // in a different form than the collected ones counts as excluded.
            return Files.isRegularFile(path) && path !in files
        }
    }
    return customWorkspaceProvider
}

/**
 * The files of a project to process, and a workspace provider that admits only them (and every
 * directory).
 */
data class WorkspaceSnapshot(
    val workspaceProvider: WorkspaceProvider<Path>,
    val files: List<Path>,
)
