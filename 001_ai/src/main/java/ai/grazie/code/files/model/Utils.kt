/*
 * Walks directory trees breadth-first through a read-only file system provider and returns the
 * results as cold flows of paths. Both directory walkers run the same loop: a queue plus a set of
 * already emitted directories. One walker can also climb to parents that belong to a workspace,
 * and it skips workspace exclusions. The other only descends, and it skips directories that are
 * hidden by the filter or by metadata. The file walkers turn each emitted directory into its
 * non-directory entries.
 */
package ai.grazie.code.files.model

import ai.solromex.rag.base.files.FileSystemProvider
import ai.solromex.rag.base.files.filter.TraversalFilter
import kotlinx.coroutines.yield
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flow

suspend fun <Path> traverseAllProjectFilesFrom(
    startDirs: List<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    workspaceProvider: WorkspaceProvider<Path>
): Flow<Path> {
    // flatMapConcat drains one directory's files before it takes the next directory, so files come
    // out grouped in directory emission order.
    return traverseAllProjectDirectoriesFrom(startDirs, fs, workspaceProvider).flatMapConcat { directory ->
        listDirectoryFiles(directory, fs)
            .filter { file -> !workspaceProvider.isExcluded(file) }
    }
}

suspend fun <Path> traverseAllProjectDirectoriesFrom(
    startDirs: List<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
): Flow<Path> {
    return flow {
        // Excluded directories are never added here, so each time one is dequeued it is dropped
        // again without being expanded.
        val emitted = mutableSetOf<Path>()
        val bfsQueue = ArrayDeque(startDirs)

        while (bfsQueue.isNotEmpty()) {
            // Lets cancellation and other coroutines run between the steps of a long walk.
            yield()

            val dir = bfsQueue.removeFirst()

            // A directory can be queued more than once before it is first emitted, so this check
            // keeps each directory to a single emission.
            if (dir in emitted) continue
            if (!workspaceProvider.isExcluded(dir)) {
                emit(dir)
                emitted += dir

                addNextToQueue(bfsQueue, dir, fs, emitted, workspaceProvider)
            }
        }
    }
}

suspend fun <Path> traverseAllFilesUnder(
    roots: Set<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    filter: TraversalFilter<Path> = TraversalFilter.any(),
): Flow<Path> {
    return traverseAllDirectoriesUnder(roots, fs, filter).flatMapConcat { directory ->
        listDirectoryFiles(directory, fs)
            .filter { file -> !filter.hide(file, fs) }
    }
}

suspend fun <Path> traverseAllDirectoriesUnder(
    rootDirs: Set<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    traversalFilter: TraversalFilter<Path> = TraversalFilter.any()
): Flow<Path> {
    return flow {
        val emitted = mutableSetOf<Path>()
        val bfsQueue = ArrayDeque(rootDirs)

        while (bfsQueue.isNotEmpty()) {
            yield()

            val dir = bfsQueue.removeFirst()

            if (dir in emitted) continue
            if (traversalFilter.hide(dir, fs)) continue

            val metadata = fs.metadata(dir)
            // When metadata is null, the directory counts as not hidden and is still walked.
            if (metadata?.hidden == true) continue

            emit(dir)
            emitted += dir

            addNextToQueue(bfsQueue, dir, fs, emitted)
        }
    }
}

suspend fun <Path> listDirectoryFiles(
    directory: Path,
    fs: FileSystemProvider.ReadOnly<Path>,
): Flow<Path> {
    val files = fs.list(directory)
    // The listing is read as soon as this function is called; only the directory check waits until
    // the flow is collected.
    return files.asFlow().filter { !fs.isDirectory(it) }
}

private suspend fun <Path> addNextToQueue(
    bfsQueue: ArrayDeque<Path>,
    dir: Path,
    fs: FileSystemProvider.ReadOnly<Path>,
    emitted: MutableSet<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
) {
    bfsQueue += fs.list(dir).filter { fs.isDirectory(it) }.filter { it !in emitted }
    val parent = fs.parent(dir) ?: return

    // Walk upwards only while the parent still belongs to a workspace
    if (parent in emitted) return
    // For a walk from /w/a, the parent /w is queued only if it resolves to a workspace root; once
    // emitted, /w is expanded and queues siblings such as /w/b.
    if (workspaceProvider.findWorkspaceRoot(parent) != null) {
        bfsQueue += parent
    }
}

private suspend fun <Path> addNextToQueue(
    bfsQueue: ArrayDeque<Path>,
    dir: Path,
    fs: FileSystemProvider.ReadOnly<Path>,
    emitted: MutableSet<Path>
) {
    // This version never climbs to a parent, so the walk stays beneath rootDirs.
    bfsQueue += fs.list(dir).filter { fs.isDirectory(it) }.filter { it !in emitted }
}
