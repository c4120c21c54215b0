package ai.grazie.code.files.model.search.scan

import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.files.model.components
import ai.grazie.code.files.model.contains
import ai.grazie.code.files.model.isDirectory
import ai.grazie.code.files.model.isFile
import ai.grazie.code.files.model.filter.absolute
import ai.grazie.code.files.model.filter.glob
import ai.grazie.code.files.model.search.FileSearchProvider
import ai.solromex.rag.base.files.FileSystemProvider
import ai.solromex.rag.base.files.filter.TraversalFilter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.yield

/**
 * File search provider that performs a sequential scan to find matching files.
 *
 * This implementation searches through the workspace directories and compares each file/path
 * against the search query. The search is limited by the number of files traversed to prevent excessive CPU usage on large filesystems.
 *
 * @property fs Read-only filesystem provider for accessing files
 * @property roots List of root paths to search within
 * @property preFilterLimit Limit on the number of files traversed to prevent excessive traversal of large file trees
 */
class ScanFileSearchProvider<Path>(
    private val fs: FileSystemProvider.ReadOnly<Path>,
    private val roots: List<Path>,
    private val preFilterLimit: Int = 1000,
    private val globalFilter: TraversalFilter<Path> = TraversalFilter.any(),
) : FileSearchProvider<Path> {
    init {
        // A limit of zero or less would stop every search before it examined anything.
        require(preFilterLimit > 0) {
            "preFilterLimit must be > 0"
        }
    }

    companion object {
        /**
         * Creates a ScanFileSearchProvider from a WorkspaceProvider.
         *
         * @param fileSystemProvider Read-only filesystem provider for accessing files
         * @param workspaceProvider Workspace provider to get search roots from
         * @param preFilterLimit Maximum number of files to traverse during a search
         * @return A new ScanFileSearchProvider instance
         */
        suspend operator fun <Path> invoke(
            fileSystemProvider: FileSystemProvider.ReadOnly<Path>,
            workspaceProvider: WorkspaceProvider<Path>,
            preFilterLimit: Int = 1000
        ): ScanFileSearchProvider<Path> {
            // Roots are read once here, so later changes to the workspace roots do not reach this
            // instance.
            val roots = workspaceProvider.workspaceRoots().toList()
            val workspaceFilter = ScanFileSearchFilter(workspaceProvider)
            return ScanFileSearchProvider(
                fileSystemProvider,
                roots,
                preFilterLimit,
                workspaceFilter,
            )
        }
    }

    override suspend fun searchFiles(
        query: List<String>,
        type: FileSearchProvider.Type,
        limit: Int,
        filter: TraversalFilter<Path>,
    ): Flow<Path> {
        // An empty query returns no results without traversing.
        if (query.isEmpty()) {
            return emptyFlow()
        }

        return flow {
            // Roots nested inside other roots are dropped so the same subtree is not scanned and
            // emitted twice.
            searchIn(this, roots.topmostRootsOnly(), type, query, preFilterLimit, filter.and(globalFilter))
        }
            .take(limit)
    }

    override suspend fun searchByGlob(
        pattern: String,
        type: FileSearchProvider.Type,
        limit: Int,
        caseSensitive: Boolean,
        filter: TraversalFilter<Path>,
    ): Flow<Path> =
        flow {
            searchIn(
                this,
                roots.topmostRootsOnly(),
                type,
                absolute(glob(
                    pattern = pattern,
                    caseSensitive = caseSensitive,
                )),
                preFilterLimit,
                filter.and(globalFilter)
            )
        }.take(limit)


    /**
     * Searches through file paths for fuzzy matches using [pathQuery].
     *
     * @return Number of files examined during this search operation
     */
    private suspend fun searchIn(
        collector: FlowCollector<Path>,
        files: List<Path>,
        type: FileSearchProvider.Type,
        pathQuery: List<String>,
        preFilterLimit: Int,
        filter: TraversalFilter<Path>,
        filesTraversed: Int = 0,
    ): Int {
        // Suspends once per directory level so a long scan can be cancelled, including by take()
        // once enough results have been emitted.
        yield()

        // The traversal budget is shared across the whole recursion: filesTraversed carries the
        // count from callers and siblings, so a deep subtree cannot exceed preFilterLimit on its
        // own.
        if (filesTraversed >= preFilterLimit) {
            return 0
        }

        var filesTraversedLocally = 0

        for (file in files) {
            // Hidden entries are skipped before counting, so they never use up the preFilterLimit
            // budget.
            if (filter.hide(file, fs)) continue

            // The entry that reaches preFilterLimit is counted but neither matched nor descended
            // into. With a limit of 1000, at most 999 entries are examined.
            filesTraversedLocally++
            if (filesTraversed + filesTraversedLocally >= preFilterLimit) {
                return filesTraversedLocally
            }

            val isMatchingType = when (type) {
                FileSearchProvider.Type.Files -> fs.isFile(file)
                FileSearchProvider.Type.Directories -> fs.isDirectory(file)
                FileSearchProvider.Type.FilesAndDirectories -> true
            }

            // The file is checked against every root, not only the one it came from, because roots
            // may overlap and each gives a different relative word list.
            if (isMatchingType && roots.any { matchesPathQuery(file, it, pathQuery) }) {
                collector.emit(file)
            }

            // Descent happens whether or not the directory itself matched, so matches can be found
            // below a non-matching directory.
            if (fs.isDirectory(file)) {
                val children = fs.list(file).filter { filter.show(it, fs) }
                // The child's count is added back so later siblings see the budget already used
                // inside this subtree.
                filesTraversedLocally += searchIn(
                    collector,
                    children,
                    type,
                    pathQuery,
                    preFilterLimit,
                    filter,
                    filesTraversed = filesTraversed + filesTraversedLocally,
                )
            }
        }

        return filesTraversedLocally
    }

    /**
     * Searches through file paths for matches of [glob].
     *
     * @return Number of files examined during this search operation
     */
    private suspend fun searchIn(
        collector: FlowCollector<Path>,
        files: List<Path>,
        type: FileSearchProvider.Type,
        glob: TraversalFilter<Path>,
        preFilterLimit: Int,
        filter: TraversalFilter<Path>,
        filesTraversed: Int = 0,
    ): Int {
        yield()

        if (filesTraversed >= preFilterLimit) {
            return 0
        }

        var filesTraversedLocally = 0

        for (file in files) {
            if (filter.hide(file, fs)) continue

            filesTraversedLocally++
            if (filesTraversed + filesTraversedLocally >= preFilterLimit) {
                return filesTraversedLocally
            }

            val isMatchingType = when (type) {
                FileSearchProvider.Type.Files -> fs.isFile(file)
                FileSearchProvider.Type.Directories -> fs.isDirectory(file)
                FileSearchProvider.Type.FilesAndDirectories -> true
            }

            // Unlike the fuzzy search, a single glob filter decides the match. It is built as
            // absolute, so it is applied to the whole path rather than a root-relative one.
            if (isMatchingType && glob.show(file, fs)) {
                collector.emit(file)
            }

            if (fs.isDirectory(file)) {
                val children = fs.list(file).filter { filter.show(it, fs) }
                filesTraversedLocally += searchIn(
                    collector,
                    children,
                    type,
                    glob,
                    preFilterLimit,
                    filter,
                    filesTraversed = filesTraversed + filesTraversedLocally,
                )
            }
        }

        return filesTraversedLocally
    }

    private suspend fun matchesPathQuery(file: Path, root: Path, pathQuery: List<String>): Boolean {
        fun String.toWords(): Sequence<String> = lowercase()
            .splitToSequence(" ")
            .filter(String::isNotBlank)
            .flatMap { it.splitToSequence('.', '_') }

        // We split all the parts of the file path that are inside the roots,
        // split their words by space, underscores, and dots.
        // Then we check how these words align with the [pathQuery].

        val pathComponents = file.components(fs)
        val rootComponents = root.components(fs)
        // Only roots that contain the file give a meaningful relative word list.
        if (!root.contains(file, fs)) return false
        // Drops all root components except the root's own last one, so the root's name can also
        // match query words.
        val pathWordsInRoot = pathComponents.drop((rootComponents.size - 1).coerceAtLeast(0)).flatMap { it.toWords() }
        // Query words are consumed in order, so the path must contain them in the same sequence.
        val leftQueryWords = pathQuery.flatMap { it.toWords() }.toMutableList()

        // A query made only of blanks, dots or underscores yields no words and never matches.
        if (leftQueryWords.isEmpty()) {
            return false
        }

        for (pathWord in pathWordsInRoot) {
            // Greedy in-order prefix match. Query "foo ba" against path words [src, foo, x, bar]
            // matches foo at "foo" and ba at "bar", giving true. Query "ba foo" gives false.
            val queryWord = leftQueryWords.first()

            if (pathWord.startsWith(queryWord)) {
                leftQueryWords.removeFirst()
            }

            if (leftQueryWords.isEmpty()) {
                return true
            }
        }

        return false
    }

    /**
     * Compares absolute path strings by prefix. A later ancestor evicts earlier descendants, and a
     * later descendant is not added. An exact duplicate evicts the earlier copy and is then added,
     * so it appears once.
     */
    private fun List<Path>.topmostRootsOnly(): List<Path> {
        val result = mutableListOf<Path>()
        for (path in this) {
            var willAdd = true
            val resultIterator = result.iterator()
            while (resultIterator.hasNext()) {
                val resultPath = fs.toAbsolutePathString(resultIterator.next())
                if (isSameOrInside(resultPath, fs.toAbsolutePathString(path))) {
                    resultIterator.remove()
                    continue
                }
                if (isSameOrInside(fs.toAbsolutePathString(path), resultPath)) {
                    willAdd = false
                }
            }

            if (willAdd) {
                result.add(path)
            }
        }
        return result
    }

    private fun isSameOrInside(child: String, parent: String): Boolean {
        if (!child.startsWith(parent)) return false
        if (child.length == parent.length || parent.endsWith('/') || parent.endsWith('\\')) return true
        val next = child[parent.length]
        return next == '/' || next == '\\'
    }
}
